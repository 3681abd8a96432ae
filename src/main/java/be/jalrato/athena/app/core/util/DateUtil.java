package be.jalrato.athena.app.core.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates through one shared formatter.
 */
public class DateUtil {
  /**
   * Created without a pattern. Every format call applies its own.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat();

  /**
   * Formats date by pattern.
   *
   * @param date    The date to format
   * @param pattern the pattern to format to
   * @return formatted date
   */
  public static String format(@NonNull Date date, String pattern) {
    // Replaces the pattern on the shared formatter, so each call overwrites the previous caller's
    // pattern.
    dateFormat.applyPattern(pattern);
    return dateFormat.format(date);
  }
}
