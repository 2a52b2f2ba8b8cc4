/*
 * Stand-in for BlurView's RenderScript blur (com.eightbitlab:supportrenderscriptblur), not served
 * here. The BlurView stand-in is a plain overlay and blurs nothing.
 */
package com.eightbitlab.supportrenderscriptblur;

import android.content.Context;

import eightbitlab.com.blurview.BlurAlgorithm;

public class SupportRenderScriptBlur implements BlurAlgorithm {
    public SupportRenderScriptBlur(Context context) {
    }
}
