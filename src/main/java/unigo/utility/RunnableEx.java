package unigo.utility;

/**
 * A Runnable that carries one object and hands it to doRun.
 */
public class RunnableEx implements Runnable {
	private Object obj;
	public RunnableEx(Object obj) {
		this.obj = obj;
	}

	public void run() {
		doRun(obj);
	}

	protected void doRun(Object obj) {
	}
}
