/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.wrap.Effect), which no registry
 * serves (it wrapped script.aculo.us effects): the same effects as GWT animations.
 */
package org.gwtwidgets.client.wrap;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;

public class Effect {

    private static final int DURATION = 1000;

    /** Shows the widget, fading it in. */
    public static void appear(final Widget widget) {
        final Style style = widget.getElement().getStyle();
        style.setOpacity(0);
        widget.setVisible(true);
        new Animation() {
            protected void onUpdate(double progress) {
                style.setOpacity(progress);
            }

            protected void onComplete() {
                style.clearOpacity();
            }
        }.run(DURATION);
    }

    /** Fades the widget out, then hides it. */
    public static void fade(final Widget widget) {
        final Style style = widget.getElement().getStyle();
        new Animation() {
            protected void onUpdate(double progress) {
                style.setOpacity(1 - progress);
            }

            protected void onComplete() {
                widget.setVisible(false);
                style.clearOpacity();
            }
        }.run(DURATION);
    }

    /** Blinks the widget a few times. */
    public static void pulsate(final Widget widget) {
        final Style style = widget.getElement().getStyle();
        new Animation() {
            protected void onUpdate(double progress) {
                style.setOpacity(0.5 + 0.5 * Math.cos(progress * 10 * Math.PI));
            }

            protected void onComplete() {
                style.clearOpacity();
            }
        }.run(2 * DURATION);
    }

    /** Lights up the widget's background (option "startcolor", default yellow) for a moment. */
    public static void highlight(Widget widget, EffectOption[] options) {
        String color = "#ffff99";
        for (int i = 0; options != null && i < options.length; i++) {
            if ("startcolor".equals(options[i].getName())) {
                color = options[i].getValue();
            }
        }
        final Style style = widget.getElement().getStyle();
        style.setBackgroundColor(color);
        new Animation() {
            protected void onUpdate(double progress) {
            }

            protected void onComplete() {
                style.clearBackgroundColor();
            }
        }.run(DURATION);
    }
}
