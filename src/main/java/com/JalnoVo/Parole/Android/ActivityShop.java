/*
 * Builds one row per shop product at creation, each with its title, price and a buy button. A tap
 * on the button calls the shop's buy for that product and reports the returned outcome in a toast.
 */
package com.JalnoVo.Parole.Android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JalnoVo.Parole.Free.R;

/** Lists the shop's products with their prices; a buy button asks billing for the product. */
public class ActivityShop extends ParoleActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shop);
    LinearLayout list = findViewById(R.id.shop_products);
    for (final ShopProduct product : ParoleApp.shop.products) {
      LinearLayout row = new LinearLayout(this);
      TextView text = new TextView(this);
      text.setText(product.title + "  " + product.price);
      // Width 0 with weight 1 lets the text take the space the button leaves, keeping the button
      // at the right edge.
      row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      Button buy = new Button(this);
      buy.setText(R.string.shop_buy);
      buy.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The returned flag alone chooses between the paid and unpaid message.
          boolean paid = ParoleApp.shop.buy(product);
          Toast.makeText(ActivityShop.this, paid ? R.string.shop_paid : R.string.shop_unpaid, Toast.LENGTH_LONG).show();
        }
      });
      row.addView(buy);
      list.addView(row);
    }
  }
}
