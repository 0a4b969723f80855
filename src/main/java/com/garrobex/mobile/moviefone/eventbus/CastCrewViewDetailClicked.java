package com.garrobex.mobile.moviefone.eventbus;

// Represents a click of View Detail in Cast Crew fragment
public class CastCrewViewDetailClicked {
    // Used to inform the detail activity to take to cast details
    // of the same movie instead of the one clicked in Main.
}
