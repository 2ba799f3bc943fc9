/*
 * Fills a MessageFormat template and shows it in a TextView with every occurrence of each given
 * substring in bold; if any argument is null, nothing is set.
 */
package app.helper;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.List;

public abstract class TextStyler {
    public static void setBoldSpans(TextView textView, String template, Object args[], List<String> boldParts) {
        if(textView == null || template == null || args == null || boldParts == null) {
            return;
        }

        template = MessageFormat.format(template, args);

        SpannableString org = new SpannableString(template) ;
        int start = 0 ;
        int end = 0 ;

        for(String part : boldParts) {
            // Empty parts are skipped because indexOf of an empty string would keep returning end
            // and loop forever; searching again from end keeps spans of one part from overlapping.
            start = part.isEmpty() ? -1 : template.indexOf(part) ;

            while(start != -1) {
                end = start + part.length();
                org.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = template.indexOf(part, end);
            }
        }

        textView.setText(org);
    }
}
