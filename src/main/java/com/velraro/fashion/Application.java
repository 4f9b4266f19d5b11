/*
 * Gives the shared application base the Adjust token it asks for.
 */
package com.velraro.fashion;

import com.velraro.ApplicationBase;

public class Application extends ApplicationBase
{
    @Override
    protected String getAdjustAppToken()
    {
        return "YOUR_ADJUST_APP_TOKEN";
    }
}
