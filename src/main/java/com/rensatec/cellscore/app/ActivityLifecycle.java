/*
 * Watches an activity's fragments through FragmentManager callbacks and attaches a page reaction
 * to each tagged fragment once its activity is created. Actions published through Reactor are
 * forwarded to the stored reactions. The constructor registers this object with Reactor and
 * onUnregister removes it. Each reaction is stored under its tag and fragment, and removed when
 * that fragment is destroyed.
 */
package com.rensatec.cellscore.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rensatec.androidtoolkit.utils.Tracer;
import com.rensatec.cellscore.pubsub.PubSubController;
import com.rensatec.cellscore.reactor.JsonPageReaction;
import com.rensatec.cellscore.reactor.PageReaction;
import com.rensatec.cellscore.reactor.PageReactionManager;
import com.rensatec.cellscore.reactor.ReactionContainer;
import com.rensatec.cellscore.trace.TrackerController;
import com.rensatec.cellscore.web.data.CellsPage;
import com.rensatec.cellscore.web.navigation.Dispatcher;
import com.rensatec.cellscore.web.reader.RouteReader;

/**
 * Publish the action calls to all fragments reactions
 */
public class ActivityLifecycle extends FragmentManager.FragmentLifecycleCallbacks implements ReactorPublisher {

  private static final String TAG = ActivityLifecycle.class.getSimpleName();
  private final PageReactionManager mReactionManager;
  private final ReactionContainer<PageReaction> mPageReactions;
  private final PubSubController mPubSubController;
  private final RouteReader mRouteReader;
  private final Dispatcher mDispatcher;
  private final TrackerController mTracker;
  private final String mActivityTag;
  /**
   * When true, publish only reaches reactions whose isStarted() is true; it is false until set.
   */
  private boolean mDeactivatePageOnStop;

  public ActivityLifecycle(PageReactionManager pageReactionManager, PubSubController pubSubController,
      RouteReader routeReader, Dispatcher dispatcher, TrackerController tracker, String activityTag) {
    mReactionManager = pageReactionManager;
    mPageReactions = new ReactionContainer<>();
    mPubSubController = pubSubController;
    mRouteReader = routeReader;
    mActivityTag = activityTag;
    mDispatcher = dispatcher;
    mTracker = tracker;

    // The object stays registered with Reactor until onUnregister runs, and with no stored
    // reactions publish and clean loop over nothing.
    Reactor.addPublisher(this);
  }

  public void setDeactivatePageOnStop(boolean deactivatePageOnStop) {
    mDeactivatePageOnStop = deactivatePageOnStop;
  }

  @Override
  public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
    super.onFragmentPreCreated(fm, f, savedInstanceState);
  }

  @Override
  public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
    super.onFragmentCreated(fm, f, savedInstanceState);

    // The fragment is marked as the one being created from here until its view exists, when it is
    // cleared again.
    CellsViewModelProviders.setCurrentCreatingFragment(f);
  }

  @Override
  public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
    super.onFragmentViewCreated(fm, f, v, savedInstanceState);

    CellsViewModelProviders.clearCurrentCreatingFragment(f);
  }

  @Override
  public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
    super.onFragmentActivityCreated(fm, f, savedInstanceState);

    //New fragment added, so search on map for one
    String fragmentTag = f.getTag();
    // Untagged fragments get no reaction, because the tag is the route used for lookup.
    if (fragmentTag != null) { // fragmentTag == route

      PageReaction pageReaction = initPageReaction(f.getActivity(), f, fragmentTag);
      if (pageReaction != null) {
        // Stored under both the tag and the fragment instance, the same pair checked and removed
        // in onFragmentDestroyed. A null result stores nothing.
        mPageReactions.put(fragmentTag, f, pageReaction);
      }
    }
  }

  private PageReaction initPageReaction(Activity activity, Fragment fragment, String route) {
    PageReaction reactionGenerator = mReactionManager.get(route);

    // A reaction from the manager is used first. Otherwise the route is read, and an EMPTY page is
    // logged and returns null.
    if (reactionGenerator == null) { //Sometimes the reaction maybe cached
      CellsPage cellsPage = mRouteReader.readRoute(route);
      if (cellsPage == CellsPage.EMPTY) {
        Tracer.e(TAG, null, "Not page reaction for tag: [" + route + "]");
        return null;
      }
      //Get from json
      reactionGenerator = new JsonPageReaction(cellsPage, mDispatcher);
    }

    //The init method links the cells architecture like javascript.
    reactionGenerator.init(mPubSubController, mRouteReader, mTracker);
    // The page id comes from the fragment's hashCode, and every setter runs before
    // create(fragment) is called.
    reactionGenerator.setPageId(fragment.hashCode());
    reactionGenerator.setTag(route);
    reactionGenerator.setActivity(mActivityTag, activity);
    reactionGenerator.addComponent(route, fragment);
    reactionGenerator.create(fragment);

    return reactionGenerator;
  }

  @Override
  public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
    super.onFragmentDestroyed(fm, f);

    String fragmentTag = f.getTag();
    // Only the exact tag and fragment pair held by this container is removed. Untagged fragments
    // and fragments without a stored reaction are skipped.
    if (fragmentTag != null && mPageReactions.containsPage(fragmentTag, f)) {
      mPageReactions.remove(fragmentTag, f);
    }
  }

  void onUnregister() {
    Reactor.removePublisher(this);
  }

  @Override
  public void publish(String componentId, String functionId, Object params) {
    Tracer.d(TAG, "publish() called with: componentId = [" + componentId + "], actionName = [" + functionId + "], param = [" + params + "]");

    // With the flag false every stored reaction receives the action. With it true, reactions not
    // started are skipped.
    for (PageReaction reaction : mPageReactions.values()) {
      //Send action to all pages and decide if shall react
      if(!mDeactivatePageOnStop){
        reaction.publishAction(componentId, functionId, params);
      } else {
        if(reaction.isStarted()) reaction.publishAction(componentId, functionId, params);
      }
    }
  }

  @Override
  public void clean(String componentId, String actionName) {
    Tracer.d(TAG, "clean() called with: componentId = [" + componentId + "], actionName = [" + actionName + "]");

    // Unlike publish, clean reaches every stored reaction whatever mDeactivatePageOnStop is set
    // to.
    for (PageReaction reaction : mPageReactions.values()) {
      reaction.cleanAction(componentId, actionName);
    }
  }
}
