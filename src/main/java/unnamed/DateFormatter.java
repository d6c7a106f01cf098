package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    /**
     * @return the date as text, e.g. 2026-12-10 21:00:03
     */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
