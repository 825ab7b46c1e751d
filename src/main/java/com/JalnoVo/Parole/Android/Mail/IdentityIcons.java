package com.JalnoVo.Parole.Android.Mail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.Android.ParoleActivity;

import java.util.List;

/**
 * One round icon per identity of a folder, coloured by its id (grey while unknown). A tap opens the
 * first identity's item (or asks for it while unknown), a long tap shows the identities.
 */
public class IdentityIcons extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IdentityFolder list;

	public IdentityIcons(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> {
			List<Identity> all = list == null ? List.of() : list.getIdentities();
			if (all.isEmpty())
				return;
			Identity first = all.get(0);
			if (!first.isUnknown())
				MailLinks.openCommand.execute(this, first.getItem());
			// The store learns at once what the server knows, so the lists are loaded again.
			else if (MailLinks.requestIdentitiesCommand.execute(this, null))
				MailLinks.listCommand.execute(this, null);
		});
		setOnLongClickListener(v -> {
			if (list != null && !MailLinks.identitiesCommand.execute(this, list))
				ParoleActivity.open(getContext(), ActivityIdentities.class, list);
			return list != null;
		});
	}

	public void setList(IdentityFolder list) {
		this.list = list;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (list == null)
			return;
		List<Identity> all = list.getIdentities();
		float r = Math.min(getHeight() / 2f, getWidth() / (2f * Math.max(1, all.size())));
		for (int i = 0; i < all.size(); i++) {
			Identity icu = all.get(i);
			paint.setColor(icu.isUnknown() ? Color.GRAY
					: Color.HSVToColor(new float[] { (icu.getId().hashCode() & 0xffff) % 360, .6f, .8f }));
			canvas.drawCircle(r * (2 * i + 1), getHeight() / 2f, r, paint);
		}
	}
}
