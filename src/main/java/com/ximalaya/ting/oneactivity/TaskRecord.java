/*
 * Parcelable stack of FragmentRecords for one task id, ordered bottom to top by insertion.
 * Finished records stay in the list until removeFragment, so getTopFragment and
 * countVisibleFragments skip them. The class lookups scan every record through
 * getOrCreateFragment, which may instantiate fragments as a side effect.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

class TaskRecord implements Parcelable {
  int taskId;
  ArrayList<FragmentRecord> fragments = new ArrayList<FragmentRecord>();

  public TaskRecord(int taskId) {
    this.taskId = taskId;
  }

  protected TaskRecord(Parcel in) {
    taskId = in.readInt();
    fragments = in.createTypedArrayList(FragmentRecord.CREATOR);
  }

  public void addFragment(FragmentRecord fragmentRecord) {
    fragments.add(fragmentRecord);
  }

  /**
   * Walks from the top down and returns the records above the topmost instance of tClass, top
   * first and excluding the match. For example, a stack [A, B, C] with tClass A gives [C, B].
   * Returns null when no record is of tClass.
   */
  public ArrayList<FragmentRecord> getFragmentsAbove(OneActivity activity, Class<? extends AbstractFragment> tClass) {
    ArrayList<FragmentRecord> records = new ArrayList<FragmentRecord>();
    for (int i = fragments.size() - 1; i >= 0; i--) {
      FragmentRecord record = fragments.get(i);
      if (record.getOrCreateFragment(activity).getClass() == tClass) {
        return records;
      }
      records.add(record);
    }
    return null;
  }

  /**
   * Returns every record whose fragment is not exactly tClass, in stack order, or null when none
   * matches; a subclass of tClass does not count as a match.
   */
  public ArrayList<FragmentRecord> getFragmentsExcept(OneActivity activity, Class<? extends AbstractFragment> tClass) {
    ArrayList<FragmentRecord> records = new ArrayList<FragmentRecord>();
    boolean find = false;
    for (FragmentRecord record : fragments) {
      if (record.getOrCreateFragment(activity).getClass() == tClass) {
        find = true;
      } else {
        records.add(record);
      }
    }
    return find ? records : null;
  }

  /**
   * Scans from the bottom, so the lowest record of exactly tClass is returned.
   */
  public FragmentRecord findFragment(OneActivity activity, Class<? extends AbstractFragment> tClass) {
    for (FragmentRecord record : fragments) {
      if (record.getOrCreateFragment(activity).getClass() == tClass) {
        return record;
      }
    }
    return null;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(taskId);
    dest.writeTypedList(fragments);
  }

  public static final Creator<TaskRecord> CREATOR = new Creator<TaskRecord>() {
    @Override
    public TaskRecord createFromParcel(Parcel in) {
      return new TaskRecord(in);
    }

    @Override
    public TaskRecord[] newArray(int size) {
      return new TaskRecord[size];
    }
  };

  /**
   * Returns the topmost record not marked finished, or null for an empty list or when every record
   * is finished.
   */
  public FragmentRecord getTopFragment() {
    for (int i = fragments.size() - 1; i >= 0; i--) {
      FragmentRecord record = fragments.get(i);
      if (!record.finished) {
        return record;
      }
    }
    return null;
  }

  public int countVisibleFragments() {
    int count = 0;
    for (int i = fragments.size() - 1; i >= 0; i--) {
      FragmentRecord record = fragments.get(i);
      if (!record.finished) {
        ++count;
      }
    }
    return count;
  }

  public void removeFragment(FragmentRecord record) {
    fragments.remove(record);
  }
}
