/*
 * Stand-in for ButterKnife 8.0's butterknife.internal.ViewBinder, which the served 8.8.1 no longer
 * has: the interface that the older-generation *$$ViewBinder classes of this app implement.
 * Written from those classes; each <Class>_ViewBinding bridge calls bind() with Finder.VIEW.
 */
package butterknife.internal;

import butterknife.Unbinder;

public interface ViewBinder<T> {
  Unbinder bind(Finder finder, T target, Object source);
}
