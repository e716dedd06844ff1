/*
 * Runs listener.searchData on the search executor with at most one SearchTask in flight, marking
 * requests made during a run as pending so runPendingSearch can start one more afterward.
 */
package com.tormero.gallery.album;

import com.lb.library.BackgroundExecutor;

public class SearchManager {

  private SearchTask searchTask;

  private boolean pending;

  private final SearchListener listener;

  public interface SearchListener {
    public void searchData();
  }

  public SearchManager(SearchListener listener) {
    this.listener = listener;

  }

  public void startSearch() {
    // A task still in INIT is queued but not started, so a request at that point is dropped
    // because that task will search anyway.
    if (searchTask == null || searchTask.state == SearchTask.FINISHED) {
      searchTask = new SearchTask();
      BackgroundExecutor.getSearchExecutor().execute(searchTask);

    } else if (searchTask.getState() == SearchTask.RUNNING) {
      pending = true;
    }
  }

  public void runPendingSearch() {
    if (pending) {
      startSearch();
      pending = false;
    }
  }

  public class SearchTask implements Runnable {
    public static final int INIT = 0;
    public static final int RUNNING = 1;
    public static final int FINISHED = 2;

    private int state = INIT;

    public int getState() {
      return state;
    }

    @Override
    public void run() {
      state = RUNNING;
      listener.searchData();
      state = FINISHED;
    }
  }
}
