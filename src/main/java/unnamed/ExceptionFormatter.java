package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionFormatter {

    /**
     * @return the full stack trace of the exception as text
     */
    public static String format(Exception e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
