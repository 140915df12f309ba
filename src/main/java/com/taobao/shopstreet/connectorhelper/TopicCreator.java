/*
 * Rebuilds CheckEntranceConnectorHelper.Topic objects from a Parcel as an Android
 * Parcelable.Creator, with the untyped createFromParcel and newArray forwarding to the typed
 * createTopic and newTopicArray.
 */
package com.taobao.shopstreet.connectorhelper;

import android.os.Parcel;
import android.os.Parcelable;

final class TopicCreator
    implements Parcelable.Creator
{

    TopicCreator()
    {
    }

    public com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper.Topic createTopic(Parcel parcel)
    {
        return new com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper.Topic(parcel);
    }

    public com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper.Topic[] newTopicArray(int i)
    {
        // Returns an array of i empty (null) slots for the caller to fill.
        return new com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper.Topic[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return createTopic(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return newTopicArray(i);
    }
}
