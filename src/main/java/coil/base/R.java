package coil.base;

public final class R {
	private R() {}

	public static final class id {
		public final static int coil_request_manager;
		
		static {
			coil_request_manager = 2131230947;
		}

		private id() {}
	} 
}
