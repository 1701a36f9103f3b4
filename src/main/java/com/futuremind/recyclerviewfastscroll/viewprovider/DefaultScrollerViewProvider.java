package com.futuremind.recyclerviewfastscroll.viewprovider;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrato.moment.R;

/**
 * Indicator with default bubble.
 */
public class DefaultScrollerViewProvider extends c {

    private View a;
    private View b;

    @Override
    public View a(ViewGroup handleFrame) {
        b = new View(e());

        // The inset lies only on the axis that takes the clickable width, so the drawn handle is
        // narrower than its touch area.
        int v_handleInset_fix = f().a()? 0 : e().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);
        int h_handleInset_fix = f().a()? e().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset) : 0;
        InsetDrawable insetDrawable = new InsetDrawable(
                ContextCompat.getDrawable(e(), R.drawable.fastscroll__default_handle),
                h_handleInset_fix, v_handleInset_fix, h_handleInset_fix, v_handleInset_fix
        );

        com.futuremind.recyclerviewfastscroll.c.a(b, insetDrawable);

        // Width and height swap with f().a(); one side is always the clickable width, the other
        // the handle height.
        int width = e().getResources().getDimensionPixelSize(
                f().a() ? R.dimen.fastscroll__handle_clickable_width : R.dimen.fastscroll__handle_height);
        int height = e().getResources().getDimensionPixelSize(
                f().a() ? R.dimen.fastscroll__handle_height : R.dimen.fastscroll__handle_clickable_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        b.setLayoutParams(params);

        return b;
    }

    @Override
    public View b(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(e());
        // attachToRoot is false; the caller adds the bubble to the container.
        a = inflater.inflate(
                R.layout.fastscroll__default_bubble, container, false);
        return a;
    }

    @Override
    public TextView a() {
        return (TextView) a;
    }

    @Override
    public int b() {
        // Needs both views laid out; before layout the sizes are 0 and so is the result.
        float handle, bubble;
        if(f().a()){
            handle = b.getHeight()/2f;
            bubble = a.getHeight();
        } else {
            handle = b.getWidth()/2f;
            bubble = a.getWidth();
        }
        // Example: handle 40 px, bubble 60 px gives 20 - 60 = -40, putting the bubble's far edge
        // at the handle's centre.
        return (int) (handle - bubble);
    }

    @Override
    protected d d() {
        // The bubble scales about pivot (1, 1), its bottom-right corner, with the default show and
        // hide animators.
        return new a(
            new VisibilityAnimationManager.Builder(a)
                .a(1f)
                .b(1f)
                .a()
        );
    }

    @Override
    protected d c() {
        // The handle gets no animator wrapper.
        return null;
    }
}
