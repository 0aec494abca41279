// Stand-in for the TapTap anti-addiction UI SDK (com.tapsdk.antiaddictionui). The SDK and its service
// are not available here; nobody is ever logged in to it, so logging out has nothing to do.
package com.tapsdk.antiaddictionui;

public final class AntiAddictionUIKit {
    private AntiAddictionUIKit() {
    }

    public static void logout() {
    }
}
