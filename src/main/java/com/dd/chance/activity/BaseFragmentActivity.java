/*
 * Defers fragment transactions while the activity's state may already be saved. commit runs a
 * transaction at once only between onPostResume and the next onStop or onSaveInstanceState;
 * otherwise it queues it, and the queue is committed in order on the next onPostResume. Committing
 * after state is saved would throw IllegalStateException.
 */
package com.dd.chance.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.LinkedList;

public abstract class BaseFragmentActivity extends BaseActivity {

  private LinkedList<FragmentTransaction> mFragmentTransactions;
  /**
   * Starts false, so anything committed before the first onPostResume is queued.
   */
  private boolean mIsTransactionAllowed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFragmentTransactions = new LinkedList<>();
  }

  @Override
  protected void onStop() {
    disableFragmentTransaction();
    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    disableFragmentTransaction();
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    // Transactions still pending at destroy are dropped, never committed.
    clearFragmentTransaction();
    super.onDestroy();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    allowFragmentTransaction();
    commitPendingFragmentTransactions();
  }

  private void disableFragmentTransaction() {
    mIsTransactionAllowed = false;
  }

  private void clearFragmentTransaction() {
    mFragmentTransactions.clear();
  }

  private void allowFragmentTransaction() {
    mIsTransactionAllowed = true;
  }

  private void commitPendingFragmentTransactions() {
    while (!mFragmentTransactions.isEmpty()) {
      FragmentTransaction fragmentTransaction = mFragmentTransactions.removeFirst();
      fragmentTransaction.commit();
    }
  }

  public boolean commit(FragmentTransaction fragmentTransaction) {
    if (mIsTransactionAllowed) {
      fragmentTransaction.commit();
    } else {
      mFragmentTransactions.addLast(fragmentTransaction);
    }
    // Always true, so callers cannot tell a queued transaction from a committed one.
    return true;
  }
}
