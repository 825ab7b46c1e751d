package com.JalnoVo.Android.Widget;

/** A row that shows its item again when bound; isNew tells that another item was bound. */
public interface ItemView {
    void bindIdentity(boolean isNew);
}
