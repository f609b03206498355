/*
 * Holds the recorded time spans for one day of playback: a count, the date and a list of start/end
 * entries. Entries come either from readObject, which reads the date header and then num entries
 * from a stream, or from addReplayTimeLine, which appends one pair of second-of-day values. Only
 * these two paths raise num with the list; setListTime replaces the list and leaves num as it was.
 */
package com.tech.struct;

import android.util.Log;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录像回放时间段的信息
 * 
 */
public class StructReplayTimeLine {

    private final String TAG = "SmartPanel" + getClass().getSimpleName();

    int num;
    short year;
    byte mon;
    byte day;
    List<StructTime> listTime = new ArrayList<StructTime>();

    /**
     * Only sTime and eTime are set, so the hour, minute and second fields of the new entry stay 0
     * and its toString shows 0:0:0 beside the real seconds.
     */
    public void addReplayTimeLine(int sTime, int eTime) {
        StructTime structTime = new StructTime();
        structTime.setsTime(sTime);
        structTime.seteTime(eTime);
        listTime.add(structTime);
        num++;
    }

    public List<StructTime> getListTime() {
        return listTime;
    }

    public void setListTime(List<StructTime> listTime) {
        this.listTime = listTime;
    }

    public short getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = (short) year;
    }

    public byte getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = (byte) mon;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = (byte) day;
    }

    /**
     * Layout read: int count, short year, byte month, byte day, then count entries of six bytes
     * each. Entries are appended to listTime without clearing it, while num is overwritten with
     * the new count.
     */
    public void readObject(DataInput is) throws IOException {
        num = is.readInt();
        year = is.readShort();
        mon = is.readByte();
        day = is.readByte();

        // A zero or negative count reads no entries.
        for (int i = 0; i < num; i++) {
            StructTime structTime = new StructTime();
            structTime.readObject(is);
            listTime.add(structTime);
        }
        Log.d(TAG, "Recv : " + this.toString());
    }

    @Override
    public String toString() {
        String sInfo = "";
        // Loops over num rather than the list size. If readObject ran twice, the list is longer
        // than num and the extra entries are not printed.
        for (int i = 0; i < num; i++) {
            sInfo += listTime.get(i).toString();
        }

        return "{" +
                "num  = " + num + ", " +
                sInfo +
                '}';
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing StructReplayTimeLine;
     * creating one from outside needs an outer instance.
     */
    public class StructTime {

        short sHour;
        byte sMin;
        byte sSec;
        int sTime;
        short eHour;
        byte eMin;
        byte eSec;
        int eTime;

        public int getsTime() {
            return sTime;
        }

        public void setsTime(int sTime) {
            this.sTime = sTime;
        }

        public int geteTime() {
            return eTime;
        }

        public void seteTime(int eTime) {
            this.eTime = eTime;
        }

        public short getsHour() {
            return sHour;
        }

        public byte getsMin() {
            return sMin;
        }

        public byte getsSec() {
            return sSec;
        }

        public short geteHour() {
            return eHour;
        }

        public byte geteMin() {
            return eMin;
        }

        public byte geteSec() {
            return eSec;
        }

        public void readObject(DataInput is) throws IOException {
            sHour = is.readShort();
            sMin = is.readByte();
            sSec = is.readByte();

            eHour = is.readShort();
            eMin = is.readByte();
            eSec = is.readByte();

            // Seconds since midnight: 01:30:15 gives 1*3600 + 30*60 + 15 = 5415. readByte is
            // signed, so a minute or second byte above 127 arrives negative and lowers the total.
            sTime = sHour * 60 * 60 + sMin * 60 + sSec;
            eTime = eHour * 60 * 60 + eMin * 60 + eSec;
        }

        @Override
        public String toString() {
            return "{" +
                    "sTime  = " + sHour + ":" + sMin + ":" + sSec + "-->" + sTime +
                    ", eTime  = " + eHour + ":" + eMin + ":" + eSec + "-->" + eTime +
                    '}';
        }
    }
}
