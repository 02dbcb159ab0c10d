/*
 * Names the container runtime the agent runs under, with NONE when none is detected. Each constant
 * returns true only from the check for its own runtime, and NONE returns true from none of them.
 */
package com.eg.apm;

enum ContainerCategory {
	NONE {
		public boolean isDocker() {
			return false;
		}

		public boolean isCrio() {
			return false;
		}

		public boolean isPodman() {
			return false;
		}
	},
	DOCKER {
		public boolean isDocker() {
			return true;
		}

		public boolean isCrio() {
			return false;
		}

		public boolean isPodman() {
			return false;
		}
	},
	CRIO {
		public boolean isDocker() {
			return false;
		}

		public boolean isCrio() {
			return true;
		}
		public boolean isPodman() {
			return false;
		}
	}, 
	PODMAN {
		public boolean isDocker() {
			return false;
		}

		public boolean isCrio() {
			return false;
		}
		public boolean isPodman() {
			return true;
		}
	};

	public abstract boolean isDocker();
	public abstract boolean isCrio();
	
	public abstract boolean isPodman();
}
