package obleno.sdk;

import android.location.Criteria;

import java.util.concurrent.TimeUnit;

/**
 * SDK config class, used as parameter for initialization.
 *
 */
public class Config {

	/**
	 * Possible states for location access permission.
	 */
	public static enum LocationPermission {
		/**
		 * Location permission does not apply.
		 */
		NOT_APPLICABLE,
		/**
		 * Permission has not been asked yet.
		 */
		NOT_ASKED,
		/**
		 * Permission was granted.
		 */
		GRANTED,
		/**
		 * Permission access was denied.
		 */
		DENIED,
	}

	/**
	 * Configuration for location access, see {@link LocationPermission}.
	 */
	public Config.LocationPermission locationPermission = Config.LocationPermission.NOT_APPLICABLE;

	/**
	 * Determine whether location services are enabled for the SDK.
	 */
	public boolean locationEnabled = false;
	
	/**
	 * Extended location configuration.
	 */
	public LocationConfig locationConfig = new LocationConfig();
	
	/**
	 * Extended location configuration class, used for managing location data quality and timeout.	
	 */
	public class LocationConfig {

		/**
		 * Ten minutes, that is 600000 milliseconds.
		 */
		private long timeoutMs = TimeUnit.MINUTES.toMillis(10);
		private Criteria criteria = new Criteria();

		/**
		 * Default constructor, sane defaults for location data retrieval.
		 */
		public LocationConfig() {
			// Defaults favour low power and low accuracy. Speed, altitude, bearing and providers
			// that may incur cost are not required.
			criteria.setPowerRequirement(Criteria.POWER_LOW);
	  		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	  		criteria.setSpeedRequired(false);
	  		criteria.setAltitudeRequired(false);
	  		criteria.setBearingRequired(false);
	  		criteria.setCostAllowed(false);
		}

	  	/**
	  	 * Get location accuracy and quality criteria.
	  	 */
		public Criteria getCriteria() {
			// Returns the live Criteria field, so changes made through it alter this
			// configuration.
			return criteria;
		}

		/**
		 * Get location update timeout in milliseconds.
		 */
		public long getTimeout() {
			return timeoutMs;
		}
	}

	/**
	 * Interval in seconds.
	 */
	public int intervalSeconds = 60;

}
