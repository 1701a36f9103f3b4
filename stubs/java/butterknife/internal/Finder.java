/*
 * Stand-in for ButterKnife 8.0's butterknife.internal.Finder, which the served 8.8.1 no longer
 * has. The older-generation *$$ViewBinder classes call findRequiredView, findOptionalView and
 * castView on it; VIEW looks views up under the View that ButterKnife 8.8.1 hands to a binding
 * (an Activity's or Dialog's decor view, or the view passed to bind).
 */
package butterknife.internal;

import android.view.View;

public enum Finder {
  VIEW;

  private View findView(Object source, int id) {
    return ((View) source).findViewById(id);
  }

  private String describe(Object source, int id) {
    View view = (View) source;
    return view.isInEditMode() ? "<unavailable while editing>" : view.getResources().getResourceEntryName(id);
  }

  /** The view with this id under source; throws when there is none. */
  @SuppressWarnings("unchecked")
  public <T> T findRequiredView(Object source, int id, String who) {
    View view = findView(source, id);
    if (view == null) {
      throw new IllegalStateException("Required view '" + describe(source, id) + "' with ID " + id + " for " + who
          + " was not found.");
    }
    return (T) view;
  }

  /** The view with this id under source, or null. */
  @SuppressWarnings("unchecked")
  public <T> T findOptionalView(Object source, int id, String who) {
    return (T) findView(source, id);
  }

  /**
   * The view as the field's type; null stays null. The type check happens where the result is
   * assigned, so a view of another type throws ClassCastException in the binder.
   */
  @SuppressWarnings("unchecked")
  public <T> T castView(View view, int id, String who) {
    return (T) view;
  }
}
