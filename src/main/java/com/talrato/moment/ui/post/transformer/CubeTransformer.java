/*
 * Rotates each page like the face of a cube, 30 degrees per page of offset, around its edge nearer
 * the current page, with the base slide left in place.
 */
package com.talrato.moment.ui.post.transformer;

import android.view.View;

public class CubeTransformer extends BasePageTransformer {

    @Override
    protected void transformPageContent(View page, float position) {
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * .5f);
        page.setRotationY(position * 30f);
    }

    @Override
    protected boolean isTranslationDisabled() {
        return true;
    }

}
