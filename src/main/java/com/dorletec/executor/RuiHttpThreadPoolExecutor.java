/*
 * Tracks RuiHttpTask instances wherever they wait, so they can be cancelled all at once, by group
 * or by createId. httpTasks holds tasks passed to executeHttp until a worker takes them in
 * beforeExecute. httpDelayQueue maps each delayed task to the runnable posted on schedulHandler,
 * and httpLock guards both. The cancel methods gather matches from the inherited runingQueue,
 * httpTasks and httpDelayQueue under the lock, then call cancelThreadSafe on each after releasing
 * it.
 */
package com.dorletec.executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 扩展功能，向http, 添加组成员取消功能
 * 
 */
public class RuiHttpThreadPoolExecutor extends RuiThreadPoolExecutor {

	public static final int DISCONNECT_STATUS = 0;
	public static final int MOBILE_STATUS = 1;
	public static final int WIFI_STATUS = 2;
	
	/**
	 * Reentrant, since the delayed runnable calls executeHttp while it already holds this lock.
	 */
	private final ReentrantLock httpLock = new ReentrantLock();
	private final ArrayList<RuiHttpTask<?, ?>> httpTasks = new ArrayList<RuiHttpTask<?, ?>>();

	/**
	 * One entry per delayed task; scheduling the same task again replaces its stored runnable.
	 */
	private HashMap<RuiHttpTask<?, ?>, Runnable> httpDelayQueue = new HashMap<RuiHttpTask<?, ?>, Runnable>();

	public RuiHttpThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	public RuiHttpThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				handler);
	}

	public RuiHttpThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory);
	}

	public RuiHttpThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
			RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory, handler);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		try {
			// Runs on the worker just before the task, so httpTasks keeps only tasks still waiting
			// in the pool queue.
			httpLock.lock();
			httpTasks.remove(r);
		} finally {
			httpLock.unlock();
		}
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
	}

	@Override
	protected void terminated() {
		// When the pool terminates, every HTTP task still tracked is cancelled, so its listeners
		// get onCancel and onFinish.
		cancelAllHttp();
		super.terminated();
	}

	/**
	 * 执行http连接
	 * 
	 * @param task
	 */
	public void executeHttp(RuiHttpTask<?, ?> task) {
		try {
			httpLock.lock();
			// The task is added before execute and under the lock, so the worker's removal in
			// beforeExecute, which takes the same lock, cannot come first.
			httpTasks.add(task);
			super.execute(task);
		} finally {
			httpLock.unlock();
		}
	}

	@Override
	public boolean remove(Runnable task) {
		try {
			httpLock.lock();
			httpTasks.remove(task);
			// True when the task was still in the pool queue or the delay map; removal from
			// httpTasks alone does not count.
			if (super.remove(task) || httpDelayQueue.remove(task) != null) {
				return true;
			}
			return false;
		} finally {
			httpLock.unlock();
		}
	}

	public void executeHttpDelay(final RuiHttpTask<?, ?> task, long delay) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					httpLock.lock();
					// The map entry is dropped before resubmitting, so the task moves from the
					// delay map to httpTasks in one locked step.
					httpDelayQueue.remove(task);
					executeHttp(task);
				} finally {
					httpLock.unlock();
				}
			}
		};
		try {
			httpLock.lock();
			// 必须先加进去
			httpDelayQueue.put(task, runnable);
			schedulHandler.postDelayed(runnable, delay);
		} finally {
			httpLock.unlock();
		}
	}

	// ================================================<取消>
	// ========================================

	/**
	 * 取消包括挂起在内的所有httptask
	 * 
	 * @return size
	 */
	public int cancelAllHttp() {
		int size;
		// A task can be gathered from more than one place; a repeat cancelThreadSafe returns
		// false, but size still counts it, so two waiting tasks and one delayed task give 3.
		ArrayList<RuiHttpTask<?, ?>> cancelList = new ArrayList<RuiHttpTask<?, ?>>();
		try {
			httpLock.lock();
			Iterator<Runnable> itr = runingQueue.iterator();
			while (itr.hasNext()) {
				Runnable runnable = itr.next();
				if (runnable instanceof RuiHttpTask) {
					RuiHttpTask<?, ?> task = (RuiHttpTask<?, ?>) runnable;
					cancelList.add(task);
				}
			}
			cancelList.addAll(httpTasks);
			for (RuiHttpTask<?, ?> task : httpDelayQueue.keySet()) {
				cancelList.add(task);
			}
		} finally {
			httpLock.unlock();
		}
		size = cancelList.size();
		// cancelThreadSafe runs after httpLock is released, so listener callbacks do not run under
		// the executor's lock.
		for (int i = 0; i < size; i++) {
			cancelList.get(i).cancelThreadSafe();
		}
		return size;
	}
	
	/**
	 * 取消包括挂起在内的所有组httptask
	 * 
	 * @return size
	 */
	public int cancelHttpGroup(Object cancelGroup) {
		int size;
		// A null group matches nothing, so tasks that never had setCancelGroup called are never
		// cancelled here.
		if (cancelGroup == null) {
			return 0;
		}
		ArrayList<RuiHttpTask<?, ?>> cancelList = new ArrayList<RuiHttpTask<?, ?>>();
		try {
			httpLock.lock();
			Iterator<Runnable> itr = runingQueue.iterator();
			while (itr.hasNext()) {
				Runnable runnable = itr.next();
				if (runnable instanceof RuiHttpTask) {
					RuiHttpTask<?, ?> task = (RuiHttpTask<?, ?>) runnable;
					// Identity match: equal but distinct objects count as different groups.
					if(task.getCancelGroup() == cancelGroup) {
						cancelList.add(task);
					}
				}
			}
			for(int i = 0, aviSize = httpTasks.size(); i < aviSize; i++) {
				RuiHttpTask<?, ?> task = httpTasks.get(i);
				if(task.getCancelGroup() == cancelGroup) {
					cancelList.add(task);
				}
			}
			for (RuiHttpTask<?, ?> task : httpDelayQueue.keySet()) {
				if(task.getCancelGroup() == cancelGroup) {
					cancelList.add(task);
				}
			}
		} finally {
			httpLock.unlock();
		}
		size = cancelList.size();
		for (int i = 0; i < size; i++) {
			cancelList.get(i).cancelThreadSafe();
		}
		return size;
	}

	/**
	 * 取消包括挂起在内的指定createId的httptask
	 * 
	 * @param createID
	 * @return size
	 */
	public int cancelHttp(int createID) {
		int size;
		// createId comes from a process-wide counter, so one task matches, though it may be
		// gathered twice.
		ArrayList<RuiHttpTask<?, ?>> cancelList = new ArrayList<RuiHttpTask<?, ?>>();
		try {
			httpLock.lock();
			Iterator<Runnable> itr = runingQueue.iterator();
			while (itr.hasNext()) {
				Runnable runnable = itr.next();
				if (runnable instanceof RuiHttpTask) {
					RuiHttpTask<?, ?> task = (RuiHttpTask<?, ?>) runnable;
					if (task.getCreateId() == createID) {
						cancelList.add(task);
					}
				}
			}
			for (int i = 0, aviSize = httpTasks.size(); i < aviSize; i++) {
				RuiHttpTask<?, ?> task = httpTasks.get(i);
				if (task.getCreateId() == createID) {
					cancelList.add(task);
				}
			}

			for (RuiHttpTask<?, ?> task : httpDelayQueue.keySet()) {
				if (task.getCreateId() == createID) {
					cancelList.add(task);
				}
			}
		} finally {
			httpLock.unlock();
		}
		size = cancelList.size();
		for (int i = 0; i < size; i++) {
			cancelList.get(i).cancelThreadSafe();
		}
		return size;
	}

	// ================================================</取消>
	// ========================================

}
