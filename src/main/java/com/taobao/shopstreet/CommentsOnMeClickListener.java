/*
 * Acts on a choice from a list dialog about one ItemHolder: index 0 opens CommentReplyActivity, 1
 * opens FrontItemDetailActivity and 2 opens UserPersonalActivity. Each is started from the
 * activity, with ids taken from item.stats and item.title as extras.
 */
package com.taobao.shopstreet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.shopstreet.connectorhelper.ItemHolder;

class CommentsOnMeClickListener implements DialogInterface.OnClickListener {
    final CommentsOnMeActivity activity;
    final Context context;
    final ItemHolder item;

    CommentsOnMeClickListener(CommentsOnMeActivity activity,  Context context, ItemHolder item) {
        this.activity = activity;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // 回复
                Intent replyIntent = new Intent(context, CommentReplyActivity.class);
                replyIntent.putExtra("iid", item.stats.infoId);
                replyIntent.putExtra("itemId", item.stats.dataId);
                replyIntent.putExtra("uid", item.stats.userId);
                // item.title goes out as parentId here and as userId for index 2, so both extras
                // carry the same value.
                replyIntent.putExtra("parentId", item.title);
                activity.startActivity(replyIntent);
                break;
            case 1:
                // 查看单品详情
                Intent itemIntent = new Intent();
                itemIntent.setClass(context, FrontItemDetailActivity.class);
                itemIntent.putExtra("iid", item.stats.infoId);
                itemIntent.putExtra("uid", item.stats.userId);
                activity.startActivity(itemIntent);
                break;
            case 2:
                // 查看个人首页
                Intent userIntent = new Intent();
                userIntent.setClass(context, UserPersonalActivity.class);
                userIntent.putExtra("userId", item.title);
                activity.startActivity(userIntent);
                break;
            // Any other value, such as a negative dialog button code, starts nothing.
            default:
                break;
        }
    }
}
