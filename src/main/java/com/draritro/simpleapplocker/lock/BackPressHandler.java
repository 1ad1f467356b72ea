/*
 * Back-key behaviour shared by the pin screens.
 */
package com.draritro.simpleapplocker.lock;

import com.draritro.simpleapplocker.LockerService;

/**
 * Shared Back handling of the pin screens.
 */
public class BackPressHandler {
    /**
     * Clears LockerService.lastPackage, so the locked app asks for the pin again when it comes
     * back to the front.
     */
    public static void onBackPressed() {
        // This static field lives in the process shared with LockerService.
        LockerService.lastPackage = "";
    }
}
