/*
 * Parcelable entry for one fragment in a task's stack. It keeps the class name, arguments, intent,
 * type, finished flag and pending ResultRecords, so the fragment can be rebuilt by reflection
 * after state is restored. The live fragment and the task are not written to the parcel. The
 * constructor, setFragment and getOrCreateFragment all point the fragment's record field back at
 * this record.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class FragmentRecord implements Parcelable {
  private static final AtomicInteger idCounter = new AtomicInteger();

  public String id;
  public String className;
  public FragmentIntent intent;
  public Bundle arguments;
  public int fragmentType;
  public TaskRecord task;
  public ArrayList<ResultRecord> results = new ArrayList<ResultRecord>();
  public boolean finished;

  /**
   * The read order must match writeToParcel field for field. The task and the live fragment are
   * not restored and stay null.
   */
  protected FragmentRecord(Parcel in) {
    id = in.readString();
    className = in.readString();
    fragmentType = in.readInt();
    intent = in.readParcelable(FragmentIntent.class.getClassLoader());
    arguments = in.readBundle();
    finished = in.readByte() != 0;
    results = in.createTypedArrayList(ResultRecord.CREATOR);
  }

  /**
   * The id joins the fragment's identity hash and a process-wide counter, for example 12345@0 and
   * then 12345@1. Two records still get different ids within a process even if hash codes repeat.
   */
  private static String createRecordId(Object fragment) {
    return System.identityHashCode(fragment) + "@" + idCounter.getAndIncrement();
  }

  public FragmentRecord(AbstractFragment fragment) {
    fragment.record = this;
    this.id = createRecordId(fragment);
    this.fragment = fragment;
    className = fragment.getClass().getName();
    fragmentType = fragment.getFragmentType();
  }

  public void setFragment(AbstractFragment fragment) {
    this.fragment = fragment;
    this.fragment.record = this;
  }

  private AbstractFragment fragment;

  /**
   * The fragment is created lazily, typically on the first access after a restore. Activity,
   * record and saved arguments are all wired in before the fragment is returned.
   */
  public AbstractFragment getOrCreateFragment(OneActivity activity) {
    if (fragment == null) {
      try {
        // Needs a public no-argument constructor; on failure the error is printed through
        // ThrowableExtension and null is returned, so callers must handle null.
        fragment = (AbstractFragment) Class.forName(className).newInstance();
        fragment.activity = activity;
        fragment.record = this;
        fragment.setArguments(arguments);
      } catch (InstantiationException e) {
        ThrowableExtension.printStackTrace(e);
      } catch (IllegalAccessException e) {
        ThrowableExtension.printStackTrace(e);
      } catch (ClassNotFoundException e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
    return fragment;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(className);
    dest.writeInt(fragmentType);
    dest.writeParcelable(intent, flags);
    dest.writeBundle(arguments);
    dest.writeByte((byte) (finished ? 1 : 0));
    dest.writeTypedList(results);
  }

  public static final Creator<FragmentRecord> CREATOR = new Creator<FragmentRecord>() {
    @Override
    public FragmentRecord createFromParcel(Parcel in) {
      return new FragmentRecord(in);
    }

    @Override
    public FragmentRecord[] newArray(int size) {
      return new FragmentRecord[size];
    }
  };
}
