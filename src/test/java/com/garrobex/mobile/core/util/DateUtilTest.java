/*
 * Checks DateUtil's parsing and formatting of XML date-times and short yyyy-MM-dd dates, along
 * with its compare and max helpers, which accept null.
 */
package com.garrobex.mobile.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Date;

/** DateUtil's XML and short dates. */
public class DateUtilTest {

    @Test
    public void xmlDateTimeRoundTrip() {
        Date date = DateUtil.parseXmlDateTime("2014-06-20T18:30:00Z");
        assertEquals(1403289000000L, date.getTime());
        assertEquals("2014-06-20T18:30:00Z", DateUtil.formatXmlDateTime(date));
        // A numeric offset is read as such; text that is no date gives null.
        assertEquals(1403289000000L, DateUtil.parseXmlDateTime("2014-06-20T14:30:00-0400").getTime());
        assertNull(DateUtil.parseXmlDateTime("yesterday"));
        assertNull(DateUtil.parseXmlDateTime(null));
    }

    @Test
    public void shortDatesAndComparison() {
        Date day = DateUtil.parseShortDate("2014-06-20");
        assertEquals("2014-06-20", DateUtil.formatShortDate(day));
        assertEquals("", DateUtil.formatShortDate(null));
        // A yyyy-MM-dd string is rewritten in long form; text in another form, as on the next
        // line, comes back unchanged.
        assertEquals("June 20, 2014", DateUtil.formatStringToDate("2014-06-20"));
        assertEquals("20/06/2014", DateUtil.formatStringToDate("20/06/2014"));
        // A null date counts as 1970.
        assertEquals(1, DateUtil.compare(day, null));
        assertEquals(0, DateUtil.compare(null, new Date(0)));
        // max returns one of its own arguments, so the same instance is expected.
        assertSame(day, DateUtil.max(null, day));
        assertSame(day, DateUtil.max(new Date(0), day));
    }
}
