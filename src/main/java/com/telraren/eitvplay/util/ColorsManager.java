/*
 * Applies the current instance's branding colors to Android widgets, drawables, player controls
 * and HTML text, and offers a few pure helpers that derive new ARGB colors from existing ones.
 * Most configure methods take the same path: check that an instance exists (the application's
 * current one, or an Instance argument), check useInstanceColors, parse a hex string from the
 * current instance's instanceInfo with Color.parseColor, and push the result into the view.
 * Methods that take an Instance test only that argument for null, while the colors themselves are
 * still read from the application's current instance. Most button helpers build ColorStateLists
 * with a state_focused entry first and a state_enabled entry second, so focused views take the
 * first palette and other enabled views the second. Two reflection helpers reach into TextView's
 * private editor fields to tint the cursor and selection handles, swallowing any exception.
 */
package com.telraren.eitvplay.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * The class holds only static methods and no fields, so it keeps no state of its own; all branding
 * state is read from EitvApplication's current instance at call time.
 */
public class ColorsManager {

    /**
     * Adjust the alpha of a color
     *
     * @param color color
     * @param factor alpha factor
     * @return color
     */
    public static int adjustAlpha(int color, float factor) {
        // Only the alpha channel is scaled, with rounding; for an opaque color and factor 0.5, 255
        // * 0.5 = 127.5 rounds to 128, while red, green and blue pass through unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Given a color return a darker version
     *
     * @param color color
     * @param fraction factor
     * @return color
     */
    public static int darkerColor(int color, float fraction) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Each channel is scaled toward black and truncated, and alpha is kept; with fraction
        // 0.85, a red of 200 becomes 170.
        red = (int) (red * fraction);
        green = (int) (green * fraction);
        blue = (int) (blue * fraction);

        // Math.max clamps each channel at zero, which only comes into play for a negative
        // fraction.
        return Color.argb(alpha, Math.max(red, 0), Math.max(green, 0), Math.max(blue, 0));
    }

    public static int lighterColor(int color, float fraction) {
        int alpha = Color.alpha(color);

        int red = Color.red(color);
        // The expression equals red * (1 - fraction) + 255 * fraction in float math, a blend
        // toward white, before truncation; for red 20 and fraction 0.15 that is 17 + 38.25 =
        // 55.25, stored as 55.
        int fr = (int) ((red * (1 - fraction) / 255 + fraction) * 255);

        int green = Color.green(color);
        int fg = (int) ((green * (1 - fraction) / 255 + fraction) * 255);

        int blue = Color.blue(color);
        int fb = (int) ((blue * (1 - fraction) / 255 + fraction) * 255);

        // Alpha is carried over untouched, so only the color moves toward white.
        return Color.argb(alpha, fr, fg, fb);
    }

    public static int adjustColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Perceived brightness as a weighted channel sum with integer division, in the range 0 to
        // 255; #202020 gives 32 and #808080 gives 128.
        int bright = (r * 299 + g * 587 + b * 114) / 1000;

        float BRIGHTNESS_THRESHOLD = 40;
        // Colors with brightness below 40 are lightened by 15%, so #202020 becomes 65 per channel.
        // All others are darkened to 85%, so #808080 becomes 108 per channel.
        if (bright < BRIGHTNESS_THRESHOLD) {
            return lighterColor(color, 0.15f);
        }
        return darkerColor(color, .85f);
    }

    /**
     * With no current instance the method does nothing, leaving whatever text color the layout
     * set.
     */
    public static void configureTextViewColors(TextView textView) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                // Color.parseColor throws IllegalArgumentException unless color_body_font is a
                // color string it accepts, such as #RRGGBB.
                textView.setTextColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font));
            }
        }
    }

    public static void configureSearchEditTextColors(EditText editText) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int colorFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font);
                // The hint color replaces the leading '#' with '#80', turning #RRGGBB into
                // #80RRGGBB at alpha 128 of 255, about half opacity. A stored value that already
                // carries alpha would become ten hex digits, which parseColor rejects.
                int hintFont = Color.parseColor("#80" + EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font.substring(1));
                int[] colors = new int[]{colorFont};
                // A single state_enabled entry tints the edit text's background with the body font
                // color; states matching no entry fall back to the list's default color.
                int[][] states = {{android.R.attr.state_enabled}};
                ColorStateList stateList = new ColorStateList(states, colors);
                editText.setBackgroundTintList(stateList);
                editText.setTextColor(colorFont);
                editText.setHintTextColor(hintFont);
            }
        }
    }

    public static void configureYouTubeSeekBar(YouTubePlayerSeekBar youTubeSeekBar) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                // The seek bar takes the primary background color as its single accent color.
                youTubeSeekBar.setColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg));
            }
        }
    }

    /**
     * Unlike its neighbours, this method ignores instance colors and has no gate; it always
     * applies the white color resource.
     */
    public static void configureTextViewColorsAppMembers(TextView textView) {
        textView.setTextColor(EitvApplication.getInstance().getResources().getColor(R.color.white));
    }

    /**
     * The null check is on the passed instance, but the color is read from the application's
     * current instance.
     */
    public static void configureAppCompatTextViewErrorQuiz(androidx.appcompat.widget.AppCompatTextView textView, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                textView.setTextColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg));
            }
        }
    }

    /**
     * Returns body, wrapped in a font tag carrying the body font color when it applies. The body
     * is returned unchanged when instance is null, or when type is neither "text" nor "html" and
     * origen is false.
     */
    public static String configureTextColorWebView(String type, String body, Instance instance, boolean origen) {
        if (instance != null) {
            if (useInstanceColors()) {
                // A "text" type always wraps, and origen forces wrapping for any type.
                if (type.equals("text") || origen) {
                    body = "<font color = \"" + EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font + "\">" + body + "</font>";
                } else if (type.equals("html")) {
                    String bodyHtml = body;
                    // Whitespace is stripped only in the copy used for the test, so markup written
                    // as color = "red" is still detected while the returned body keeps its
                    // spacing. Because the test is a plain substring match, bgcolor=" also counts
                    // as an existing color, and such HTML is returned untouched.
                    bodyHtml = bodyHtml.replaceAll("\\s", "");
                    if (bodyHtml.contains("color=\"")) {
                        return body;
                    } else {
                        body = "<font color = \"" + EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font + "\">" + body + "</font>";
                    }

                }
            }
        }
        return body;
    }

    public static void configureActionTextViewColors(TextView textView) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                textView.setTextColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg));
            }
        }
    }

    /**
     * Paints the layout with color_body_bg. The Instance argument only gates the call; the color
     * comes from the application's current instance.
     */
    public static void configureBodyBackground(View layout,Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                layout.setBackgroundColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_bg));
            }
        }
    }

    /**
     * Reads TextView's private resource ids for the cursor and both selection handles, loads those
     * drawables, tints them with SRC_IN so every opaque pixel takes the given color, and stores
     * the three drawables as an array in the editor's mCursorDrawable field.
     */
    public static void setCursorDrawableColor(AppCompatEditText editText, int color) {
        try {

            // The private framework fields are looked up by exact name. If any lookup or access
            // fails, the catch below swallows the error and the method returns quietly.
            Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableResField.setAccessible(true);
            int cursorDrawableRes = cursorDrawableResField.getInt(editText);


            Field textSelectHandleLeftResField = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
            textSelectHandleLeftResField.setAccessible(true);
            int textSelectHandleLeftRes = textSelectHandleLeftResField.getInt(editText);


            Field textSelectHandleRightResField = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
            textSelectHandleRightResField.setAccessible(true);
            int textSelectHandleRightRes = textSelectHandleRightResField.getInt(editText);


            // mEditor is the TextView's editing helper object, and mCursorDrawable is looked up on
            // that object's own class rather than on TextView.
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);

            // The array is ordered as the ids were read: index 0 is the cursor, 1 the left handle
            // and 2 the right handle.
            Drawable[] drawables = new Drawable[3];
            drawables[0] = editText.getContext().getResources().getDrawable(cursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(textSelectHandleLeftRes);
            drawables[2] = editText.getContext().getResources().getDrawable(textSelectHandleRightRes);

            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // Tinting mTextSelectHandleLeftRes
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[2].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // Writing the array is the final step, so a failure anywhere earlier leaves the
            // editor's field as it was.
            cursorDrawableField.set(editor, drawables);

        } catch (Throwable ignored) {

        }
    }

    /**
     * Tints the editor's left, center and right selection handles in place. A handle the editor
     * has not created yet is loaded from TextView's matching resource id, so it is already tinted
     * when it first appears.
     */
    private static void colorHandles(TextView editText, int color) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            if (editorField == null) {
                return;
            }
            if (!editorField.isAccessible()) {
                editorField.setAccessible(true);
            }
            Object editor = editorField.get(editText);
            Class<?> editorClass = editor.getClass();

            // The two arrays are parallel: entry i of handleNames is the editor field, and entry i
            // of resNames is the TextView resource id used as its fallback. Their order and length
            // must match.
            String[] handleNames = {"mSelectHandleLeft", "mSelectHandleCenter", "mSelectHandleRight"};
            String[] resNames = {"mTextSelectHandleLeftRes", "mTextSelectHandleRes", "mTextSelectHandleRightRes"};

            // An exception ends the loop at once, so handles before the failing index stay tinted
            // while later ones keep their original look.
            for (int i = 0; i < handleNames.length; i++) {
                Field handleField = editorClass.getDeclaredField(handleNames[i]);
                if (!handleField.isAccessible()) {
                    handleField.setAccessible(true);
                }
                Drawable handleDrawable = (Drawable) handleField.get(editor);
                // A null handle means the editor has not built it yet, so the drawable is loaded
                // from the resource id read from the TextView.
                if (handleDrawable == null) {
                    Field resField = TextView.class.getDeclaredField(resNames[i]);
                    if (!resField.isAccessible()) {
                        resField.setAccessible(true);
                    }
                    int resId = resField.getInt(editText);
                    handleDrawable = ContextCompat.getDrawable(editText.getContext(), resId);
                }
                if (handleDrawable != null) {
                    // mutate gives this drawable its own state, so the color filter does not
                    // spread to other drawables loaded from the same resource.
                    Drawable drawable = handleDrawable.mutate();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    // The tinted drawable is written back into the editor so it is the one
                    // actually drawn.
                    handleField.set(editor, drawable);
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * The background takes the primary color only in the focused state; other states fall back to
     * the list's default color. Text always uses the primary font color.
     */
    public static void configureTextCompatButtonColors(AppCompatButton button) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int[] colors = new int[]{primary};
                int[][] states = new int[][]{{android.R.attr.state_focused}};
                ColorStateList stateList = new ColorStateList(states, colors);
                button.setBackgroundTintList(stateList);
                button.setTextColor(primaryFont);
            }
        }
    }

    /**
     * Focused buttons get primary font text on a primary background, and enabled but unfocused
     * ones get both colors at alpha 0x66 (102 of 255, about 40%). ColorStateList picks the first
     * matching entry, and a focused button is also enabled, so the focused entry must stay first
     * for the full colors to show.
     */
    public static void configureTextButtonColors(Button button) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                // Uses the same '#' replacement as the search hint: #RRGGBB becomes #66RRGGBB, and
                // the background variant is built the same way from color_primary_bg.
                int disabled = Color.parseColor("#66" + EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font.substring(1));
                int negative = Color.parseColor("#66" + EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg.substring(1));
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused} // focused
                        , new int[]{android.R.attr.state_enabled}};
                int[] txtcolors = new int[]{primaryFont, disabled};
                int[] backcolors = new int[]{primary, negative};
                ColorStateList stateListTxt = new ColorStateList(states, txtcolors);
                ColorStateList stateListBackground = new ColorStateList(states, backcolors);
                button.setTextColor(stateListTxt);
                button.setBackgroundTintList(stateListBackground);
            }
        }
    }

    /**
     * Text is always white. The background is primary when focused and white when only enabled.
     */
    public static void configurePlayerTextButtonColors(Button button) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int white = button.getResources().getColor(R.color.white);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused} // focused
                        , new int[]{android.R.attr.state_enabled}};
                int[] backcolors = new int[]{primary, white};
                ColorStateList stateListBackground = new ColorStateList(states, backcolors);
                button.setBackgroundTintList(stateListBackground);
                button.setTextColor(white);
            }
        }
    }


    /**
     * Text stays the primary font color in both states, while the background drops from full
     * primary when focused to primary at alpha 0x33 (51 of 255, about 20%) otherwise.
     */
    public static void configureDialogTextButtonColors(Button button) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int negative = Color.parseColor("#33" + EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg.substring(1));
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused} // focused
                        , new int[]{android.R.attr.state_enabled}};
                int[] txtcolors = new int[]{primaryFont, primaryFont};
                int[] backcolors = new int[]{primary, negative};
                ColorStateList stateListTxt = new ColorStateList(states, txtcolors);
                ColorStateList stateListBackground = new ColorStateList(states, backcolors);
                button.setBackgroundTintList(stateListBackground);
                button.setTextColor(stateListTxt);
            }
        }
    }

    /**
     * Uses the same palette as the dialog text buttons, with the image tint taking the place of
     * the text color.
     */
    public static void configureDialogTextImageButtonColors(ImageButton imageButton) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int negative = Color.parseColor("#33" + EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg.substring(1));
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused} // focused
                        , new int[]{android.R.attr.state_enabled}};
                int[] txtcolors = new int[]{primaryFont, primaryFont};
                int[] backcolors = new int[]{primary, negative};
                ColorStateList stateListTxt = new ColorStateList(states, txtcolors);
                ColorStateList stateListBackground = new ColorStateList(states, backcolors);
                imageButton.setBackgroundTintList(stateListBackground);
                imageButton.setImageTintList(stateListTxt);
            }
        }
    }

    /**
     * Inverts the palette on focus. Focused buttons get a primary font background with primary
     * text, and enabled unfocused ones get a primary background with primary font text.
     * stateListTxt holds the background colors and stateListBackground the text colors, and the
     * setters below apply them that way.
     */
    public static void configureSearchTextButtonColors(Button button) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused} // focused
                        , new int[]{android.R.attr.state_enabled}};
                int[] txtcolors = new int[]{primary, primaryFont};
                int[] backcolors = new int[]{primaryFont, primary};
                ColorStateList stateListTxt = new ColorStateList(states, backcolors);
                ColorStateList stateListBackground = new ColorStateList(states, txtcolors);
                button.setBackgroundTintList(stateListTxt);
                button.setTextColor(stateListBackground);
            }
        }
    }

    /**
     * Uses the same inverted focus palette as the search text button, with the image tint standing
     * in for the text color.
     */
    public static void configureSearchImageButtonColors(ImageButton imageButton) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused} // focused
                        , new int[]{android.R.attr.state_enabled}};
                int[] txtcolors = new int[]{primary, primaryFont};
                int[] backcolors = new int[]{primaryFont, primary};
                ColorStateList stateListTxt = new ColorStateList(states, backcolors);
                ColorStateList stateListBackground = new ColorStateList(states, txtcolors);
                imageButton.setBackgroundTintList(stateListTxt);
                imageButton.setImageTintList(stateListBackground);
            }
        }
    }

    /**
     * The background is primary only when focused, and the icon is always filtered to white
     * regardless of state.
     */
    public static void configureTextImageButtonColors(ImageButton imageButton) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int white = imageButton.getResources().getColor(R.color.white);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused}};
                int[] colors = new int[]{primary};
                ColorStateList stateList = new ColorStateList(states, colors);
                imageButton.setBackgroundTintList(stateList);
                imageButton.setColorFilter(white);
            }
        }
    }

    /**
     * The text takes the body font color. If a background is set, it must be a LayerDrawable whose
     * first layer is a GradientDrawable, or the casts throw ClassCastException.
     */
    public static void configureNavTextViewColors(TextView textView) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int bodyFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                textView.setTextColor(bodyFont);
                LayerDrawable layerDrawable = (LayerDrawable) textView.getBackground();
                if (layerDrawable != null) {
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                    // The stroke width of 5 is in pixels, and the stroke is drawn on the
                    // background's first layer.
                    gradientDrawable.setStroke(5, primary);
                }
            }
        }
    }

    /**
     * The icon always gets the body font filter. Only when select is true does the background's
     * first layer get the 5-pixel primary stroke, and then the background must be a LayerDrawable
     * with a GradientDrawable first layer. Passing false does not remove a stroke added by an
     * earlier call.
     */
    public static void configureNavImageViewColors(ImageView imageView, boolean select) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int bodyFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                imageView.setColorFilter(bodyFont);
                if (select) {
                    LayerDrawable layerDrawable = (LayerDrawable) imageView.getBackground();
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                    gradientDrawable.setStroke(5, primary);
                }
            }
        }
    }

    /**
     * SRC_ATOP keeps the image's alpha mask and paints its visible pixels in the primary color.
     */
    public static void configureImageViewColors(ImageView imageView) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                imageView.setColorFilter(primary, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Tints the icon with the body font color and sets its background to the transparency color
     * resource.
     */
    public static void configureImageViewWithFontColors(androidx.appcompat.widget.AppCompatImageView imageView, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                int bodyFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font);
                imageView.setColorFilter(bodyFont, PorterDuff.Mode.SRC_ATOP);
                imageView.setBackgroundColor(imageView.getResources().getColor(R.color.transparency));
            }
        }
    }

    public static void configureRatingBarColors(RatingBar ratingBar) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                // Tints the rating bar's progress drawable as a whole with the primary color.
                ratingBar.getProgressDrawable().setTint(primary);
            }
        }
    }

    /**
     * This is the only configure method with a fallback. With no current instance, the spinner
     * still gets the app's progress_bar_color resource. MULTIPLY multiplies each pixel by the
     * color, so white pixels take the exact color and darker ones stay darker.
     */
    public static void configureProgressBarColor(ProgressBar progressBar) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                Drawable progressDrawable = progressBar.getIndeterminateDrawable();
                progressDrawable.setColorFilter(primary, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        } else {
            Resources resources = progressBar.getResources();
            int color = ResourcesCompat.getColor(resources, R.color.progress_bar_color, null);
            progressBar.getIndeterminateDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Colors the determinate progress drawable, not the indeterminate one that
     * configureProgressBarColor uses, and it has no fallback when no instance is loaded.
     */
    public static void configureSeekBarColors(ProgressBar progressBar) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                Drawable progressDrawable = progressBar.getProgressDrawable();
                progressDrawable.setColorFilter(primary, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * The played portion and the scrubber take the primary color; the time bar's other colors are
     * left as they were.
     */
    public static void configureExoTimeBar(DefaultTimeBar timeBar) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                timeBar.setPlayedColor(primary);
                timeBar.setScrubberColor(primary);
            }
        }
    }

    /**
     * Header-area icon: the header font color via SRC_ATOP on a background set to the transparency
     * color resource.
     */
    public static void configureNavImageButtonColors(androidx.appcompat.widget.AppCompatImageButton imageButton) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int headerFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_header_font);
                int transparency = imageButton.getResources().getColor(R.color.transparency);
                imageButton.setColorFilter(headerFont, PorterDuff.Mode.SRC_ATOP);
                imageButton.setBackgroundColor(transparency);
            }
        }
    }

    /**
     * SRC_IN keeps the drawable's shape and paints its opaque pixels in the header font color. The
     * filter stays on the drawable object passed in.
     */
    public static void configureNavDrawableColors(Drawable drawable, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                int headerFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_header_font);
                drawable.setColorFilter(headerFont, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Recolors the drawer arrow icon drawn by the toggle with the header font color.
     */
    public static void configureActionBarToggle(ActionBarDrawerToggle t, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                int font = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_header_font);
                t.getDrawerArrowDrawable().setColor(font);
            }
        }
    }


    /**
     * Logo text in the action bar follows the header font color.
     */
    public static void configureActionBarLogoColor(AppCompatTextView textView) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                textView.setTextColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_header_font));
            }
        }
    }

    /**
     * Same treatment as configureNavImageButtonColors, but gated on the passed instance rather
     * than the current one.
     */
    public static void configureAppMembersIconColor(androidx.appcompat.widget.AppCompatImageView imageView, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                int headerFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_header_font);
                int transparency = imageView.getResources().getColor(R.color.transparency);
                imageView.setColorFilter(headerFont, PorterDuff.Mode.SRC_ATOP);
                imageView.setBackgroundColor(transparency);
            }
        }
    }

    /**
     * The body font color is used as a background, so divider lines match the text color.
     */
    public static void configureLineViewBackground(View view) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int bodyFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_body_font);
                view.setBackgroundColor(bodyFont);
            }
        }
    }

    /**
     * index is 1-based: index 2 paints indicators.get(1) in primary and every other indicator in
     * the header font color. An index of 0, or one beyond the list size, highlights none.
     */
    public static void configureColorsCarouselIndicator(Instance instance, LinkedList<ImageButton> indicators, int index) {
        if (instance != null) {
            if (useInstanceColors()) {
                int font = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_header_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);

                for (int i = 0; i < indicators.size(); i++) {
                    // Compares against i + 1 because the loop counts from zero while index counts
                    // from one.
                    if (index == i + 1) {
                        indicators.get(i).getBackground().setColorFilter(primary, PorterDuff.Mode.SRC_IN);
                    } else {
                        indicators.get(i).getBackground().setColorFilter(font, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
    }

    /**
     * With translate true the menu font color is used as is; with false it is darkened to 80% per
     * channel, so a channel of 200 becomes 160.
     */
    public static void configureCategoryBarIconColors(androidx.appcompat.widget.AppCompatImageView imageView, Instance instance, boolean translate) {
        if (instance != null) {
            if (useInstanceColors()) {
                int menuFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_menu_font);
                if (translate) {
                    imageView.setColorFilter(menuFont, PorterDuff.Mode.SRC_ATOP);
                } else {
                    imageView.setColorFilter(darkerColor(menuFont, 0.8f), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Category bar text takes the menu font color.
     */
    public static void configureCategoryBarTextColors(androidx.appcompat.widget.AppCompatTextView textView, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                textView.setTextColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_menu_font));
            }
        }
    }

    /**
     * Nav menu header text takes the primary font color, to sit on the primary background set by
     * configureNavMenuHeaderBackground.
     */
    public static void configureNavMenuHeaderTextColors(androidx.appcompat.widget.AppCompatTextView textView, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                textView.setTextColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font));
            }
        }
    }

    public static void configureNavMenuHeaderBackground(View layout,Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                layout.setBackgroundColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg));
            }
        }
    }


    /**
     * Custom menu area background takes color_menu_bg.
     */
    public static void configureNavCustomMenuBackground(View layout,Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                layout.setBackgroundColor(Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_menu_bg));
            }
        }
    }

    /**
     * Header text gets the primary font color on a primary background, matching the nav menu
     * header pair.
     */
    public static void configureMediaPagerHeader(androidx.appcompat.widget.AppCompatTextView textView, Instance instance) {
        if (instance != null) {
            if (useInstanceColors()) {
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                textView.setTextColor(primaryFont);
                textView.setBackgroundColor(primary);
            }
        }
    }

    /**
     * Both states map to primary, so the background looks the same whether focused or not. The
     * icon is filtered with the primary font color.
     */
    public static void configureVoiceButtonColors(ImageButton imageButton) {
        if (EitvApplication.getInstance().getCurrentInstance() != null) {
            if (useInstanceColors()) {
                int primaryFont = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_font);
                int primary = Color.parseColor(EitvApplication.getInstance().getCurrentInstance().instanceInfo.color_primary_bg);
                int[][] states = new int[][]{new int[]{android.R.attr.state_focused} // focused
                        , new int[]{android.R.attr.state_enabled}};
                int[] backcolors = new int[]{primary, primary};
                ColorStateList stateListBackground = new ColorStateList(states, backcolors);
                imageButton.setBackgroundTintList(stateListBackground);
                imageButton.setColorFilter(primaryFont);
            }
        }
    }

    /**
     * Always returns true, so every gate on it passes and the instance null checks alone decide
     * whether colors are applied.
     */
    public static boolean useInstanceColors() {
        return true;
    }

}
