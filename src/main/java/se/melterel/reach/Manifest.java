package se.melterel.reach;

public final class Manifest {

	public static final class permission {

		/**
		 * Permission name string; changing it changes which permission is referenced.
		 */
		public static final String C2D_MESSAGE = "se.melterel.reach.permission.C2D_MESSAGE";
	}

}
