/*
 * Pins the output of StringUtils: MD5 signing, mobile number checks and masking, URL parameter and
 * mission URL parsing, and colouring one part of a string. It runs under Robolectric because the
 * highlight builds Android Spanned text.
 */
package cn.draromex.browser.network;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void signIsLowerCaseHexMd5OfUtf8() {
        // The expected digests are fixed values. The second input holds non-ASCII characters, so
        // it matches only when the text is encoded as UTF-8 before hashing.
        assertEquals("55b37f2d79d9481321546423e3e5c504", StringUtils.md5("Mobile=13812345678"));
        assertEquals("92a5b27a3f41a3bebc15f6606e98f593", StringUtils.md5("userid=7&phonedid=abc密钥"));
    }

    @Test
    public void mobileNumbersAreElevenDigitsFromOneThreeToOneNineAndShowMasked() {
        // Accepted numbers have 11 digits and start with 13 to 19. A second digit of 2 fails, 10
        // or 12 digits fail, letters fail, and null gives false rather than throwing.
        assertTrue(StringUtils.isMobileNumber("13812345678"));
        assertTrue(StringUtils.isMobileNumber("19912345678"));
        assertFalse(StringUtils.isMobileNumber("12812345678"));
        assertFalse(StringUtils.isMobileNumber("1381234567"));
        assertFalse(StringUtils.isMobileNumber("138123456789"));
        assertFalse(StringUtils.isMobileNumber("guest_138"));
        assertFalse(StringUtils.isMobileNumber(null));
        // Masking keeps the first three and last four digits. Text that isn't a mobile number
        // comes back unchanged.
        assertEquals("138****5678", StringUtils.formatMobileNumber("13812345678"));
        assertEquals("guest", StringUtils.formatMobileNumber("guest"));
    }

    @Test
    public void urlHelpersNeverGiveNull() {
        String ad = "http://api.taskcenter.example/task/treasure.html?mq_activity=1&x=2#top";
        // getUrlParam returns an empty string for a missing parameter, a null URL or text with no
        // query.
        assertEquals("1", StringUtils.getUrlParam(ad, "mq_activity"));
        assertEquals("", StringUtils.getUrlParam(ad, "missing"));
        assertEquals("", StringUtils.getUrlParam(null, "mq_activity"));
        assertEquals("", StringUtils.getUrlParam("not a url", "mq_activity"));
        // parseMissionUrl drops the query and the fragment; a URL without them is returned as it
        // is.
        assertEquals("http://api.taskcenter.example/task/treasure.html", StringUtils.parseMissionUrl(ad));
        assertEquals("http://m.taskcenter.example/guide/index.html",
                StringUtils.parseMissionUrl("http://m.taskcenter.example/guide/index.html"));
    }

    @Test
    public void highlightColoursOnlyThePart() {
        // The span covers the two characters of the name, from 3 to 5, after the two-character
        // prefix and a space.
        Spanned text = (Spanned) StringUtils.highlightText(0xffde3031, "绑定 小明 的手机", "小明");
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        // A null part adds no span of any kind.
        assertEquals(0, ((Spanned) StringUtils.highlightText(0xffde3031, "绑定手机", null)).getSpans(0, 4, Object.class).length);
    }
}
