/*
 * Calls release() on the album fragment's list; AlbumFragment.onPageEnd submits it to a ThreadPage
 * pool.
 */
package com.taobao.shopstreet.fragment;

class AlbumLoadRunnable implements Runnable {

    private final AlbumFragment albumFragment; 
    AlbumLoadRunnable(AlbumFragment albumFragment){
        this.albumFragment=albumFragment;
    }
	@Override
	public void run() {
		albumFragment.albumList.release();
	}

}
