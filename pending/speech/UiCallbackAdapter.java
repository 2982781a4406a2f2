/*
 * Implements many unrelated callback interfaces in one class, with a kind code fixed at
 * construction choosing the variant where an interface has several. invoke maps a double through
 * one of several colour-space transfer functions, isIncluded picks one of three text-inclusion
 * strategies, and onApplyWindowInsets pads the view by the system window insets. The ad and login
 * callbacks forward to static helpers. filter, onUpdate and onLoginPageInComplete ignore the kind,
 * and onClick does nothing.
 */
package speech;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextInclusionStrategy;
import androidx.compose.ui.text.input.TransformedText;
import androidx.compose.ui.text.input.VisualTransformation;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.cmic.gen.sdk.view.GenLoginPageInListener;
import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.ui.CmccLoginActivity;
import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;
import com.netease.nis.quicklogin.ui.YDQuickLoginActivity;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.sigmob.sdk.Sigmob;
import com.sigmob.sdk.base.common.ad;

public final class UiCallbackAdapter implements LoginUiHelper.CustomViewListener, DoubleFunction, TextInclusionStrategy,
		VisualTransformation, com.sigmob.sdk.base.o_2.a_2, ad.a_2, com.sigmob.sdk.mraid.h_2.b, GenLoginPageInListener,
		OnApplyWindowInsetsListener {
	public final int kind;

	public UiCallbackAdapter(int kind) {
		this.kind = kind;
	}

	@Override
	public TransformedText filter(AnnotatedString text) {
		return VisualTransformation.Companion.a(text);
	}

	@Override
	public double invoke(double d) {
		// Kinds 5 to 10 select ColorSpaces functions; every other kind, including those meant for
		// other interfaces, falls to Rgb.e.
		switch (this.kind) {
			case 5:
				return ColorSpaces.b(d);
			case 6:
				return ColorSpaces.e(d);
			case 7:
				return ColorSpaces.c(d);
			case 8:
				return ColorSpaces.f(d);
			case 9:
				return ColorSpaces.d(d);
			case 10:
				return ColorSpaces.a(d);
			default:
				return Rgb.e(d);
		}
	}

	@Override
	public boolean isIncluded(Rect first, Rect second) {
		int kind = this.kind;
		// Kind 12 uses c, kind 13 uses a, and any other kind uses b.
		if (kind != 12) {
			return kind != 13 ? TextInclusionStrategy.Companion.b(first, second) : TextInclusionStrategy.Companion.a(first, second);
		}
		return TextInclusionStrategy.Companion.c(first, second);
	}

	@Override
	public void onAddExtra(Object extra) {
		// Kind 17 forwards the extra to Sigmob.g; every other kind goes to the splash helper.
		if (this.kind != 17) {
			com.sigmob.sdk.splash.f.o(extra);
		} else {
			Sigmob.g(extra);
		}
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
		// The branches differ only in the static field they read: each sets top and bottom padding
		// from the system window insets, sets left and right to zero, then lets ViewCompat apply
		// the insets to the view.
		switch (this.kind) {
			case 23: {
				int ignored = CmccLoginActivity.L;
				view.setPadding(0, windowInsetsCompat.getSystemWindowInsetTop(), 0, windowInsetsCompat.getSystemWindowInsetBottom());
				return ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
			}
			case 24: {
				int ignored = ProtocolDetailActivity.d;
				view.setPadding(0, windowInsetsCompat.getSystemWindowInsetTop(), 0, windowInsetsCompat.getSystemWindowInsetBottom());
				return ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
			}
			default: {
				int ignored = YDQuickLoginActivity.b_3;
				view.setPadding(0, windowInsetsCompat.getSystemWindowInsetTop(), 0, windowInsetsCompat.getSystemWindowInsetBottom());
				return ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
			}
		}
	}

	@Override
	public void onClick(Context context, Activity activity, View view) {
	}

	@Override
	public void onLoginPageInComplete(String code) {
		// Code 200087 returns quietly; any other code, null included, logs a failure message.
		if ("200087".equals(code)) {
			return;
		}
		Logger.d("授权页打开失败 ");
	}

	@Override
	public void onReady(com.sigmob.sdk.mraid.v_2 mraidView, com.sigmob.sdk.base.common.v_2 commonView) {
		// Kind 18 uses z_2.u; any other kind uses z_2.t.
		if (this.kind == 18) {
			com.sigmob.sdk.nativead.z_2.u(mraidView, commonView);
		} else {
			com.sigmob.sdk.nativead.z_2.t(mraidView, commonView);
		}
	}

	@Override
	public void onUpdate(boolean enabled) {
		Sigmob.f(enabled);
	}
}
