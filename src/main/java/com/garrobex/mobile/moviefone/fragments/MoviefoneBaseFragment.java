package com.garrobex.mobile.moviefone.fragments;

import android.support.v4.app.Fragment;

import rx.Subscription;

/**
 * Base for the fragments that load data through an Rx observable. The subscription of the last
 * request is kept here.
 */
public class MoviefoneBaseFragment extends Fragment {

    protected Subscription subscription;
}
