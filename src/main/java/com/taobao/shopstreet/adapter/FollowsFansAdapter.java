/*
 * Fills follow or fan list rows with a user's avatar, star-level image, nickname, fan count, and a
 * follow button whose label shows whether the user is already followed. addUsers appends users.
 * Images load through one loader per position. On reuse, the loader of the row's previous position
 * is cancelled before the new position's loader is resumed or created. Follow-button clicks go to
 * the hosting activity, with the position in the button's tag.
 */
package com.taobao.shopstreet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.FollowsAndFansActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.connectorhelper.FollowUser;
import com.taobao.shopstreet.widget.AlbumImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Adapter that is for populating follow users' or fans user' profiles to list view. 
 *
 */
public class FollowsFansAdapter extends BaseAdapter {
	private FollowsAndFansActivity activity;
	
	private ArrayList users;
	
	// the keys of imageLoaders are positions
	private HashMap imageLoaders;
	
	public FollowsFansAdapter(FollowsAndFansActivity activity) {
		this.imageLoaders = new HashMap();
		// Starts empty, so getCount works before any addUsers call.
		this.users = new ArrayList();
		this.activity = activity;
	}
	
	/**
	 * Clears each loader, then removes its entry, so the map ends empty and the next bind of any
	 * position starts a new loader.
	 */
	public void recycleImageLoaders() {
		if (imageLoaders != null) {
			Iterator iter = imageLoaders.entrySet().iterator();
			while (iter.hasNext()) {
				AlbumImageLoader il = (AlbumImageLoader) ((Map.Entry) iter.next()).getValue();
				il.clear();
				
				iter.remove();
			}
		}
	}
	
	/**
	 * Appends, so positions already bound keep their users and their loaders.
	 */
	public void addUsers(ArrayList users) {
		this.users.addAll(users);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FollowsFansHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_follows_fans, null);
			
			holder = new FollowsFansHolder(this);
			holder.avatarView = (ImageView) view.findViewById(R.id.avatar_fans_follows);
			holder.nameView = (TextView) view.findViewById(R.id.name_fans_follows);
			holder.fansCountView = (TextView) view.findViewById(R.id.fans_count);
			holder.starView = (ImageView) view.findViewById(R.id.star_level_fans_follows);
			holder.followButton = (Button) view.findViewById(R.id.button_follow);

			// initialize the holder's position field.
			holder.position = position;
			
			view.setTag(holder);
		} else {
			holder = (FollowsFansHolder) view.getTag();
			// Uses the position the holder last showed, so the loader cancelled is the one holding
			// these views.
			if (imageLoaders.containsKey(holder.position)) {
				AlbumImageLoader il = (AlbumImageLoader) imageLoaders.get(holder.position);
				il.cancelRequests();
			}

			// update the holder's position field.
			holder.position = position;
		}
		
		FollowUser user = (FollowUser) users.get(position);

		ArrayList imageUrls = new ArrayList();
		ArrayList imageViews = new ArrayList();

		// Avatar and star are queued as URL/view pairs only when their URL is non-empty. For
		// example, a pic set with an empty star gives urls = [pic] and views = [avatar], and the
		// star image is cleared.
		if (user.pic == null || user.pic.length() <= 0) {
			holder.avatarView.setImageResource(R.drawable.avatar);
		} else {
			imageUrls.add(user.pic);
			imageViews.add(holder.avatarView);
		}

		if (user.star == null || user.star.length() <= 0) {
			holder.starView.setImageBitmap(null);
		} else {
			imageUrls.add(user.star);
			imageViews.add(holder.starView);
		}

		AlbumImageLoader il = (AlbumImageLoader) imageLoaders.get(position);
		if (il != null) {
			il.setImageViews(imageViews);
			il.setImageUrls(imageUrls);
			il.resume(false);
		} else {
			// start an image loader to load the image and set to ui component.
			il = new AlbumImageLoader(activity);
			il.setImageViews(imageViews);
			il.setImageUrls(imageUrls);
			il.execute(false);
			imageLoaders.put(position, il);
		}

		holder.nameView.setText(user.nick);
		holder.fansCountView.setText("粉丝" + user.fansCount + "人");

		// label the follow button by the current follow state and set its click listener.
		if (user.myFollow) {
			holder.followButton.setText(R.string.cancel_follow);
		} else {
			holder.followButton.setText(R.string.follow);
		}
		holder.followButton.setOnClickListener(activity);
		holder.followButton.setTag(new Integer(position));

		return view;
	}
}
