package com.JalnoVo.Parole.Android.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ActivityShop;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Setup.SetupConfig;
import com.JalnoVo.Parole.Android.Trust.ActivityInstallTrustPlugin;
import com.JalnoVo.Parole.Free.R;

import common.lib.app.ads.AdBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdBarTest {
	@After
	public void shopOn() {
		// SetupConfig.current is static, so the flag is reset for the following tests.
		SetupConfig.current.shopDisabled = false;
	}

	/**
	 * The info bar is the third child (index 2) of the layout inside the content view.
	 */
	private static ViewGroup infoBar(ActivityInstallTrustPlugin act) {
		ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) root.getChildAt(2);
	}

	private static AdBar bar(ActivityInstallTrustPlugin act) {
		return (AdBar) infoBar(act).getChildAt(0);
	}

	@Test
	public void barOpensTheShopWhereBuyingStaysUnpaid() {
		ActivityInstallTrustPlugin act = Robolectric.setupActivity(ActivityInstallTrustPlugin.class);
		AdBar bar = bar(act);
		assertEquals("Ad", ((TextView) bar.getChildAt(0)).getText().toString());
		bar.performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityShop.class.getName(), started.getComponent().getClassName());

		ActivityShop shop = Robolectric.buildActivity(ActivityShop.class, started).setup().get();
		ViewGroup products = shop.findViewById(R.id.shop_products);
		// The shop shows the two products that Billing.queryProducts returns.
		assertEquals(2, products.getChildCount());
		ViewGroup full = (ViewGroup) products.getChildAt(1);
		// Index 1 is the second product, "parole_full", priced at "4.99 EUR".
		assertTrue(((TextView) full.getChildAt(0)).getText().toString().contains("4.99"));
		((Button) full.getChildAt(1)).performClick();
		// Billing.purchase is false unless setPaid marked the sku as paid, so the shop shows its
		// unpaid message.
		assertEquals(shop.getString(R.string.shop_unpaid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheShopDisabledTheBarOpensTheMarketOnlyForAProduct() {
		SetupConfig.current.shopDisabled = true;
		ActivityInstallTrustPlugin act = Robolectric.setupActivity(ActivityInstallTrustPlugin.class);
		bar(act).performClick();
		// The market id is the packageName of the "parole_full" product.
		assertEquals("market://details?id=com.JalnoVo.Parole", shadowOf(act).getNextStartedActivity().getDataString());

		ParoleApp.shop.product = null;
		act = Robolectric.setupActivity(ActivityInstallTrustPlugin.class);
		// With no product the listener reports itself inactive, so the click below starts nothing.
		assertFalse(((AdManager) AdManager.getInstance()).new AdBarListener(act).isActive());
		bar(act).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void withoutASubclassTheBaseManagerShowsNoBar() {
		// Clearing the instance makes getInstance build the base class.
		AdManager.instance = null;
		assertEquals(AdManager.class, AdManager.getInstance().getClass());
		assertEquals(0, infoBar(Robolectric.setupActivity(ActivityInstallTrustPlugin.class)).getChildCount());
	}
}
