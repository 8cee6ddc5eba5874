/*
 * Binds GoogleCameraActivity's view fields to views found under a root view, and sends clicks from
 * four views, two of which have no field, to the activity's single onClick. The constructor does
 * every lookup and every listener hookup in one pass. Later, unbind nulls the activity's fields
 * and detaches each listener. The four private View fields exist only so unbind can still reach
 * the clickable views, and a binding can be unbound once.
 */
package com.solmera.nuoya.llmw;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solmera.nuoya.R;
import com.solmera.nuoya.view.AutoTextureView;

public class GoogleCameraActivity_ViewBinding implements Unbinder {
  private GoogleCameraActivity target;

  private View view7f090096;

  private View view7f090093;

  private View view7f0903f8;

  private View view7f090278;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this runs.
   */
  public GoogleCameraActivity_ViewBinding(GoogleCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GoogleCameraActivity_ViewBinding(final GoogleCameraActivity target, View source) {
    this.target = target;

    View view;
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.textureView_g, "field 'mTextureView'", AutoTextureView.class);
    // findRequiredView throws an exception that quotes this description when the id is not in the
    // layout, so a layout without this view stops binding here.
    view = Utils.findRequiredView(source, R.id.iv_flash, "field 'ivFlash' and method 'onClick'");
    target.ivFlash = Utils.castView(view, R.id.iv_flash, "field 'ivFlash'", ImageView.class);
    view7f090096 = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // onClick sees one call per quick burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLayoutCapture = Utils.findRequiredViewAsType(source, R.id.homecamera_bottom_relative2, "field 'mLayoutCapture'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.img_camera_g, "field 'ivCameraVideo' and method 'onClick'");
    target.ivCameraVideo = Utils.castView(view, R.id.img_camera_g, "field 'ivCameraVideo'", ImageView.class);
    view7f090093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLocatorBack = Utils.findRequiredViewAsType(source, R.id.id_card_locator_back, "field 'mLocatorBack'", ImageView.class);
    target.mLocatorFront = Utils.findRequiredViewAsType(source, R.id.id_card_locator_front, "field 'mLocatorFront'", ImageView.class);
    // Only the click is wired here. The activity keeps no field for this view, so the View is held
    // just so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.iv_back_g, "method 'onClick'");
    view7f0903f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_images, "method 'onClick'");
    view7f090278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GoogleCameraActivity target = this.target;
    // Because target is nulled first, a second unbind hits this check instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextureView = null;
    target.ivFlash = null;
    target.mLayoutCapture = null;
    target.ivCameraVideo = null;
    target.mLocatorBack = null;
    target.mLocatorFront = null;

    // Removing the listeners releases the anonymous classes, which capture the activity.
    view7f090096.setOnClickListener(null);
    view7f090096 = null;
    view7f090093.setOnClickListener(null);
    view7f090093 = null;
    view7f0903f8.setOnClickListener(null);
    view7f0903f8 = null;
    view7f090278.setOnClickListener(null);
    view7f090278 = null;
  }
}
