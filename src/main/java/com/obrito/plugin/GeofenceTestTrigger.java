package com.obrito.plugin;

public class GeofenceTestTrigger {

	/**
	 * The result is ignored; the fence id comes from the debug_pn_test_id config value.
	 */
	public void sendGeofenceTest() {
		String testPn = PlugInConfig.getInstance().getString("debug_pn_test_id");
		SypiRequest request = new SypiRequest("trigger_inside_geofence");
		request.addElement("fence_id", testPn);
		// We don't actually need to do anything with results
		request.execute();
	}

}
