package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager (a sign-in service, not part of this build).
 * The stand-in flows answer their callbacks at once, so no activity result is ever theirs.
 */
public interface CallbackManager
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager() {
                @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
