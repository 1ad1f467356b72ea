/*
 * Robolectric tests for the autocomplete field and the web view dialog. The field helper builds a
 * hinted field with a three-fruit adapter, either typeable or with input type none. The tests
 * drive the popups through item clicks and check the resulting text and popup state. The dialog
 * test checks its layout, its URL routing, how entries are filed by type, and that it fails
 * without an AppCompat activity.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.autocomplete.TextInputAutoCompleteView;
import app.ui.dialog.DialogEntry;
import app.ui.dialog.WebViewDialog;

import com.draritro.simpleapplocker.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * With typing false, the field gets an input type of none, which the second test expects to
	 * read as 0.
	 */
	private TextInputAutoCompleteView field(AppCompatActivity activity, boolean typing) {
		TextInputLayout layout = new TextInputLayout(activity);
		layout.setHint("Fruit");
		TextInputAutoCompleteView field = new TextInputAutoCompleteView(activity,
				typing ? null : Robolectric.buildAttributeSet().addAttribute(android.R.attr.inputType, "none").build());
		layout.addView(field);
		activity.setContentView(layout);
		// The adapter is set after the field is attached to the layout and the activity content.
		field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"Apple", "Apricot", "Banana"}));
		return field;
	}

	@Test
	public void autoCompleteFieldTakesHintAndChosenItem() {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
		TextInputAutoCompleteView field = field(controller.get(), true);
		// The hint set on the layout is read back through the field itself.
		assertEquals("Fruit", field.getHint().toString());
		controller.start().resume().visible().windowFocusChanged(true);
		// The window manager's part, which Robolectric leaves out: the window is now visible.
		ReflectionHelpers.setField(ReflectionHelpers.getField(field, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
		field.requestFocus();
		field.setText("Ap");
		// Filtering and showing the popup run on the main looper, so the test idles it in 50 ms
		// steps, at most 20 times, which is one second, until the popup shows.
		for (int i = 0; i < 20 && !field.isPopupShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(field.isPopupShowing());
		// "Ap" keeps Apple and Apricot and drops Banana, so the filtered adapter holds 2 items.
		assertEquals(2, field.getAdapter().getCount());
		((android.widget.ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(1);
		assertEquals("Apricot", field.getText().toString());
		assertFalse(field.isPopupShowing());
	}

	@Test
	public void fieldWithoutTypingUsesOwnPopupUnderTouchExploration() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().start().resume().visible().get();
		TextInputAutoCompleteView field = field(activity, false);
		assertEquals(0, field.getInputType());
		// Touch exploration is switched on only after the activity is visible and the field is
		// built.
		shadowOf(activity.getSystemService(AccessibilityManager.class)).setTouchExplorationEnabled(true);
		field.showDropDown();
		// The field's own listPopup opens while the framework popup stays closed.
		assertTrue(field.listPopup.isShowing());
		assertFalse(field.isPopupShowing());
		// Position 2 of the unfiltered adapter is Banana.
		field.listPopup.performItemClick(2);
		assertEquals("Banana", field.getText().toString());
		assertFalse(field.listPopup.isShowing());
	}

	@Test
	public void webViewDialogNeedsAppCompatAndFilesEntriesByType() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		WebViewDialog dialog = new WebViewDialog(activity);
		LinearLayout layout = (LinearLayout) dialog.webView.getParent();
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		// The expected top margin is 16 dp converted with the system density and truncated to int.
		assertEquals((int) (16 * Resources.getSystem().getDisplayMetrics().density),
				((LinearLayout.LayoutParams) dialog.webView.getLayoutParams()).topMargin);
		// The layout only gets a parent once the dialog built from the builder is shown.
		dialog.builder.create().show();
		assertNotNull(layout.getParent());
		// The client is called directly, and the shadow then reports the URL as the last one
		// loaded into the same WebView.
		dialog.webView.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "https://example.org/b");
		assertEquals("https://example.org/b", shadowOf(dialog.webView).getLastLoadedUrl());

		int[] types = {1, 7, 3, 16, 99};
		for (int type : types) {
			DialogEntry entry = new DialogEntry();
			entry.type = type;
			// addEntry returns the dialog itself for every type, including types with no list of
			// their own.
			assertSame(dialog, dialog.addEntry(entry));
		}
		assertEquals(2, dialog.type1Entries.size());
		assertEquals(2, dialog.type3Entries.size());
		assertTrue(dialog.type2Entries.isEmpty());

		// Building the dialog on a plain Activity throws a NullPointerException.
		assertThrows(NullPointerException.class, () -> new WebViewDialog(Robolectric.buildActivity(Activity.class).setup().get()));
	}
}
