/*
 * Looks up the view with id button in the given source and stores it in WizardActivity's mButton,
 * failing with a message if that view is missing; unbind clears the field again.
 */
package se.melterel.reach.controller;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import se.melterel.reach.R;

public class WizardActivity$$ViewBinder<T extends WizardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
  }

  @Override public void unbind(T target) {
    target.mButton = null;
  }
}
