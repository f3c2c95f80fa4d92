package com.belriria.keeperclient.utils;

import com.belriria.keeperclient.http.api.QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel;
import com.belriria.keeperclient.http.api.TimetableLogModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Builds the routine-analysis time axis from the timetable entries ("yyyy-MM-dd HH:mm:ss" start
 * and end times; an end at 00:00 closes the day).
 *
 * The axis covers one whole day, 00:00 to 24:00, cut at 00:00 and at every start or end time
 * that occurs in the entries. {@link #getTimeBy} gives one axis cell per cut (its "HH:mm" label
 * and its length in minutes up to the next cut); {@link #getScaleArrayBy} gives the same cuts as
 * minutes of the day, followed by 1440, so a time can be placed on the axis by interpolation.
 */
public final class DataUtils {

    private static final int MINUTES_PER_DAY = 24 * 60;

    private DataUtils() {
    }

    /**
     * Axis cells, in time order. The entries of today and of the daily routine arrive merged in
     * one list, so a cell does not carry their types (day and daily are null).
     */
    public static List<TimetableLogModel> getTimeBy(List<TimetableLogBeanModel> logs) {
        List<Integer> scale = getScaleArrayBy(logs);
        List<TimetableLogModel> cells = new ArrayList<>();
        // Each cut opens one cell that ends at the next cut, so 1440 opens none. Entries
        // 08:00-09:30 give cuts 0, 480, 570 and 1440, and so the cells "00:00" 480, "08:00" 90 and
        // "09:30" 870.
        for (int i = 0; i < scale.size() - 1; i++) {
            int minute = scale.get(i);
            String label = String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60);
            cells.add(new TimetableLogModel(label, scale.get(i + 1) - minute, null, null));
        }
        return cells;
    }

    /**
     * The axis cuts as minutes of the day, ascending: 0, every start and end minute of the
     * entries, and 1440 last.
     */
    public static List<Integer> getScaleArrayBy(List<TimetableLogBeanModel> logs) {
        // The set sorts the cuts and drops repeats, so a time shared by several entries gives one
        // cut and every cell is at least 1 minute long.
        TreeSet<Integer> cuts = new TreeSet<>();
        cuts.add(0);
        if (logs != null) {
            for (TimetableLogBeanModel log : logs) {
                if (log == null) {
                    continue;
                }
                addCut(cuts, log.getStarttime());
                addCut(cuts, log.getEndtime());
            }
        }
        // Entry minutes stay below 1440, so 1440 is always the last cut.
        cuts.add(MINUTES_PER_DAY);
        return new ArrayList<>(cuts);
    }

    /**
     * Seconds from start to end. An end that falls before the start (a segment running past
     * midnight, e.g. ending "… 00:00:00" of the same date) is counted on the next day. 0 when
     * either time cannot be read.
     */
    public static long dataDiff(String start, String end) {
        Date startDate = DateUtils.parse(start);
        Date endDate = DateUtils.parse(end);
        if (startDate == null || endDate == null) {
            return 0;
        }
        long millis = endDate.getTime() - startDate.getTime();
        // 23:00 to 00:00 of one date gives -3600000 ms, plus one day gives 3600 s.
        if (millis < 0) {
            millis += 24L * 60 * 60 * 1000;
        }
        return Math.max(0, millis / 1000);
    }

    private static void addCut(TreeSet<Integer> cuts, String time) {
        Date date = DateUtils.parse(time);
        if (date == null) {
            return;
        }
        // The default time zone is used, the same one parse read the text in.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // 00:00 either starts the day (already a cut) or, as an end, closes it (1440).
        if (minute > 0) {
            cuts.add(minute);
        }
    }
}
