/*
 * Builds the SDK ad configuration for one identifier placement, matched to the screen's current
 * orientation. The display rotation decides portrait or landscape: 0 and 180 mean portrait, and
 * any other rotation means landscape. If the placement allows that orientation, mobile placement
 * ids win over the alias, and the alias path also carries network and subnetwork ids. Either way
 * the domain is then taken from the manifest's services under the placement's service key. The
 * method returns null when the orientation is disabled or when the placement has neither a
 * placement id nor an alias.
 */
package com.garrobex.adtechhelper.adapt;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.garvevo.mobilesdk.publisher.LocationReportingMode;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garrobex.adtechhelper.manifest.IdentifierPlacement;
import com.garrobex.adtechhelper.manifest.Manifest;

public class GarvevoConfigurationBuilder {
	
public BaseAdConfiguration buildFromIdentifierPlacement(Context context, Manifest manager, IdentifierPlacement idPlacement) {
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		// Starts as landscape and turns portrait only for the two upright rotations.
		boolean isOrientationPortrait = false;
		
		int rotation = wm.getDefaultDisplay().getRotation();
		
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			isOrientationPortrait = true;
		}
		
		BaseAdConfiguration adConfiguration = null;

		if ((isOrientationPortrait && idPlacement.isOrientationPortraitEnabled())
				|| (!isOrientationPortrait && idPlacement.isOrientationLandscapeEnabled())) {

			// Mobile Placement ID defined
			if (idPlacement.getMobilePlacementId()!=null ||  
					idPlacement.getMobilePlacementIdLandscape()!=null || 
					idPlacement.getMobilePlacementIdPortrait()!=null) {

				// The orientation-specific id is preferred and the plain id is the fallback. For
				// example, in landscape with only a portrait id "P" and a plain id "G" set, the
				// landscape id is null, so "G" is used.
				adConfiguration = new GenericAdConfiguration(
						context.getPackageName());
				// This is called on the class, not on the new instance, so the mode is not tied to
				// this one configuration.
				GenericAdConfiguration.setLocationReportingMode(LocationReportingMode.SDK);
				
				// Portrait placement id specified
				if (isOrientationPortrait && idPlacement.getMobilePlacementIdPortrait()!=null) {
					((GenericAdConfiguration)adConfiguration).setMpID(idPlacement.getMobilePlacementIdPortrait());
				}
				// Landscape placement id specified
				else if (!isOrientationPortrait && idPlacement.getMobilePlacementIdLandscape()!=null) {
					((GenericAdConfiguration)adConfiguration).setMpID(idPlacement.getMobilePlacementIdLandscape());
				} else {
					((GenericAdConfiguration)adConfiguration).setMpID(idPlacement.getMobilePlacementId());
				}
			
			// Legacy config defined
			} else if (idPlacement.getAlias()!=null) {
				
				// This path is reached only when all three placement ids are null.
				adConfiguration = new GarvevoAdConfiguration(
						context.getPackageName());

				((GarvevoAdConfiguration) adConfiguration).setAlias(idPlacement
						.getAlias());
				((GarvevoAdConfiguration) adConfiguration)
						.setNetworkId(idPlacement.getNetworkId());
				((GarvevoAdConfiguration) adConfiguration)
						.setSubnetworkId(idPlacement.getSubNetworkId());

			} 
			
			// Null here means neither branch matched, so no domain lookup is done.
			if (adConfiguration!=null) {
			
				adConfiguration
				.setDomain(manager.getServices().get(
						idPlacement.getService()));
				
			}
			
		}

		return adConfiguration;
		
	}
	
}
