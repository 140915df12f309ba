package com.taobao.shopstreet.fragment;

import com.handmark.pulltorefresh.library.i;

class FrontPageRefreshListener implements i {

    private final FrontPageFragment frontPageFragment; 

    FrontPageRefreshListener(FrontPageFragment frontPageFragment){
        this.frontPageFragment=frontPageFragment;
    }

    @Override
    public void a_() {
        frontPageFragment.releaseImages();
        frontPageFragment.loadData();
    };

}
