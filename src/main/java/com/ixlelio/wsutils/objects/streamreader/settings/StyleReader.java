/*
 * Turns a JSON style object, read token by token from a Gson JsonReader, into a
 * DefaultSettings.Style holding colors, appearance and fonts. readStyle is the public entry: it
 * walks the top-level keys and hands each nested object to readColors, readAppearance or
 * readFonts. Those follow the same pattern: beginObject, loop over names, check the peeked token
 * type, then set the field or skip the value, and finally endObject. Each method needs the reader
 * on the object's opening brace and leaves it just past the closing brace, so calls nest without
 * extra bookkeeping. Enum-valued strings are mapped by resolveColorScheme and
 * resolveBackgroundMode.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;

public class StyleReader {
    private static final String TAG = StyleReader.class.getName();

    /**
     * Builds an Appearance from the current object. Keys absent from the JSON leave the field as
     * the new instance has it, and a key given twice calls its setter twice, so the later value is
     * applied last.
     */
    private static DefaultSettings.Appearance readAppearance(final JsonReader reader) throws IOException {
        final DefaultSettings.Appearance appearance = new DefaultSettings.Appearance();

        reader.beginObject();

        // read tokens
        while (reader.hasNext()) {
            // Every branch must consume exactly one value, by reading it or by skipValue. A value
            // left unread would make the next nextName call fail on a value token; the default
            // branch drops unknown keys the same way.
            switch (reader.nextName()) {
                case "color_scheme":
                    // Only a JSON string is mapped; anything else, null included, is skipped. The
                    // string goes through resolveColorScheme, so an unrecognised name still yields
                    // a scheme instead of failing.
                    if (reader.peek() == JsonToken.STRING) appearance.setColor_scheme(resolveColorScheme(reader.nextString()));
                    else reader.skipValue();
                    break;
                case "blur_mode":
                    if (reader.peek() == JsonToken.BOOLEAN) appearance.setBlurMode(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "backgroundmode":
                    if (reader.peek() == JsonToken.STRING) appearance.setBackgroundMode(resolveBackgroundMode(reader.nextString()));
                    else reader.skipValue();
                    break;
                case "opacity":
                    // Numbers are read as double with no range check, so 1.5 or -2 are stored as
                    // given; a quoted "0.5" peeks as STRING and is skipped, not converted.
                    if (reader.peek() == JsonToken.NUMBER) appearance.setOpacity(reader.nextDouble());
                    else reader.skipValue();
                    break;
                case "status_bar_hidden":
                    if (reader.peek() == JsonToken.BOOLEAN) appearance.setStatus_bar_hidden(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "navigation_bar_hidden":
                    if (reader.peek() == JsonToken.BOOLEAN) appearance.setNavigation_bar_hidden(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "hot_bar_hidden":
                    if (reader.peek() == JsonToken.BOOLEAN) appearance.setHot_bar_hidden(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "navigationbar_opacity":
                    if (reader.peek() == JsonToken.NUMBER) appearance.setNavigationbar_opacity(reader.nextDouble());
                    else reader.skipValue();
                    break;
                case "hotbar_opacity":
                    if (reader.peek() == JsonToken.NUMBER) appearance.setHotbar_opacity(reader.nextDouble());
                    else reader.skipValue();
                    break;
                case "sidebar_hidden":
                    if (reader.peek() == JsonToken.BOOLEAN) appearance.setSidebar_hidden(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "is_fullscreen":
                    if (reader.peek() == JsonToken.BOOLEAN) appearance.setIs_fullscreen(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "background_image":
                    // Stored as the raw string. Nothing here ties it to backgroundmode, so it is
                    // kept even when the mode resolves to FLAT.
                    if (reader.peek() == JsonToken.STRING) appearance.setBackgroundImage(reader.nextString());
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        // Consumes the closing brace so the loop in readStyle resumes at the next sibling name.
        reader.endObject();
        return appearance;
    }

    /**
     * Copies each color as the raw JSON string with no parsing or format check, so "#FF0000" and
     * "red" are both stored unchanged; a numeric or boolean value is skipped and leaves that color
     * unset.
     */
    private static DefaultSettings.AppColors readColors(final JsonReader reader) throws IOException {
        final DefaultSettings.AppColors colors = new DefaultSettings.AppColors();

        reader.beginObject();

        // read tokens
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "dark_primary_color":
                    if (reader.peek() == JsonToken.STRING) colors.setDark_primary_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "primary_color":
                    if (reader.peek() == JsonToken.STRING) colors.setPrimary_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "light_primary_color":
                    if (reader.peek() == JsonToken.STRING) colors.setLight_primary_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "text_icons_color":
                    if (reader.peek() == JsonToken.STRING) colors.setText_icons_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "accent_color":
                    if (reader.peek() == JsonToken.STRING) colors.setAccent_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "primary_text_color":
                    if (reader.peek() == JsonToken.STRING) colors.setPrimary_text_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "secondary_text_color":
                    if (reader.peek() == JsonToken.STRING) colors.setSecondary_text_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "divider_color":
                    if (reader.peek() == JsonToken.STRING) colors.setDivider_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "text_hint_color":
                    if (reader.peek() == JsonToken.STRING) colors.setText_hint_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "ad_background_color":
                    if (reader.peek() == JsonToken.STRING) colors.setAd_background_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "ad_primary_text_color":
                    if (reader.peek() == JsonToken.STRING) colors.setAd_Primary_text_color(reader.nextString());
                    else reader.skipValue();
                    break;
                case "ad_secondary_text_color":
                    if (reader.peek() == JsonToken.STRING) colors.setAd_secondary_text_color(reader.nextString());
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();
        return colors;
    }

    /**
     * Reads the four android_-prefixed keys into the primary and secondary font fields, regular
     * and bold; every other key is skipped.
     */
    private static DefaultSettings.AppFonts readFonts(final JsonReader reader) throws IOException {
        final DefaultSettings.AppFonts fonts = new DefaultSettings.AppFonts();

        reader.beginObject();

        // read tokens
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "android_primary_font_type":
                    if (reader.peek() == JsonToken.STRING) fonts.setPrimaryFont(reader.nextString());
                    else reader.skipValue();
                    break;
                case "android_primary_font_type_bold":
                    if (reader.peek() == JsonToken.STRING) fonts.setPrimaryFontBold(reader.nextString());
                    else reader.skipValue();
                    break;
                case "android_secondary_font_type":
                    if (reader.peek() == JsonToken.STRING) fonts.setSecondaryFont(reader.nextString());
                    else reader.skipValue();
                    break;
                case "android_secondary_font_type_bold":
                    if (reader.peek() == JsonToken.STRING) fonts.setSecondaryFontBold(reader.nextString());
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return fonts;
    }

    /**
     * The caller must have the reader at BEGIN_OBJECT, otherwise beginObject throws
     * IllegalStateException. Each nested reader is called only after peek confirms BEGIN_OBJECT,
     * which is its own precondition; a null or array under colors, appearance or fonts is skipped,
     * and that part of the Style stays unset.
     */
    public static DefaultSettings.Style readStyle(final JsonReader reader) throws IOException {
        // Style is an inner class, so it needs an enclosing DefaultSettings instance, created here
        // just for that. Appearance, AppColors and AppFonts are built without one because they are
        // static nested classes.
        final DefaultSettings.Style style = new DefaultSettings().new Style();

        reader.beginObject();

        // read tokens
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "colors":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) style.setColors(readColors(reader));
                    else reader.skipValue();
                    break;
                case "appearance":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) style.setAppearance(readAppearance(reader));
                    else reader.skipValue();
                    break;
                case "fonts":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) style.setFonts(readFonts(reader));
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return style;
    }

    /**
     * Matching is case-sensitive, and default shares the "light" branch, so unmatched text such as
     * "Dark" or "night" resolves to LIGHT. The argument is non-null because it comes from
     * nextString after a STRING peek.
     */
    private static DefaultSettings.ColorScheme resolveColorScheme(String rawScheme) {
        switch (rawScheme) {
            default:
            case "light":
                return DefaultSettings.ColorScheme.LIGHT;
            case "dark":
                return DefaultSettings.ColorScheme.DARK;
            case "black":
                return DefaultSettings.ColorScheme.BLACK;
            case "white":
                return DefaultSettings.ColorScheme.WHITE;
        }
    }

    /**
     * Same fallback as the color scheme: unmatched text falls to FLAT, so "radialgradient" in
     * lower case gives FLAT, not RADIALGRADIENT.
     */
    private static DefaultSettings.BackgroundMode resolveBackgroundMode(String rawMode) {
        switch (rawMode) {
            default:
            case "flat":
                return DefaultSettings.BackgroundMode.FLAT;
            case "image":
                return DefaultSettings.BackgroundMode.IMAGE;
            case "radialGradient":
                return DefaultSettings.BackgroundMode.RADIALGRADIENT;
        }
    }
}
