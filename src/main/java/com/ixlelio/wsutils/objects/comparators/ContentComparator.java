/*
 * Orders Content items: a higher liked value comes first, and ties are broken by position for "POS
 * ASC" or, for any other type string, by title ignoring case.
 */
package com.ixlelio.wsutils.objects.comparators;

import com.ixlelio.wsutils.objects.Content;

import java.util.Comparator;

public class ContentComparator implements Comparator {

    private static final String TAG = ContentComparator.class.getCanonicalName();
    /**
     * Default sort key, replaced by whatever the constructor receives, null included.
     */
    private String mType = "title ASC";

    public ContentComparator(String type) {
        mType = type;
    }

    private int resolveType(Content contentone, Content contenttwo) {
        // Arguments are swapped so the larger liked value sorts first: second liked 1 and first 0
        // gives 1, placing the first item after the second.
        int result = Double.compare(contenttwo.isLiked(), contentone.isLiked());
        if (result == 0) {
            try {
                switch (mType) {
                    case "POS ASC": {
                        result = Integer.compare(contentone.getPosition(), contenttwo.getPosition());
                        break;
                    }
                    case "title ASC":
                    default: {
                        result = String.CASE_INSENSITIVE_ORDER.compare(contentone.getTitle(), contenttwo.getTitle());
                        break;
                    }
                }
            } catch (Exception ex) {
                // A null mType or a null title throws inside the try; the trace is printed and
                // result stays 0, so the pair counts as equal.
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Raw Comparator: arguments that are not Content fail here with ClassCastException.
        return resolveType((Content) object1, (Content) object2);
    }
}
