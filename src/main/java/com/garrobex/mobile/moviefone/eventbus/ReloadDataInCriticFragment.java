package com.garrobex.mobile.moviefone.eventbus;

/* An object of this type is posted retry button is pressed
    in the Critic fragment when the data failed to load. Then MovieDetailScreen
    is informed to notify the CriticsFragment to load data */

public class ReloadDataInCriticFragment {
    // Nothing to store
}
