// Stand-in for the platform's YCPAbstractAgent: the base of agents run by the agent server.
package com.pelmevel.ycp.agent.server;

import java.util.List;

import org.w3c.dom.Document;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * An agent: getJobs splits the work named by the criteria into job messages, and executeJob does
 * one of them. The server calls getJobs(criteria, null), executes each job in its own transaction,
 * then calls getJobs(criteria, lastJob) again until it returns null or no jobs.
 */
public abstract class YCPAbstractAgent {

	/** The next jobs, or null (or an empty list) when there are no more. */
	@SuppressWarnings("rawtypes")
	public abstract List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception;

	public abstract void executeJob(YFSEnvironment env, Document job) throws Exception;

	/**
	 * Runs the agent as the server does: each round of getJobs is committed, and so is each job;
	 * an error rolls back the current transaction and propagates. Returns the number of jobs run.
	 */
	@SuppressWarnings("rawtypes")
	public int run(YFSContext ctx, Document criteria) throws Exception {
		int count = 0;
		Document last = null;
		try {
			while (true) {
				List jobs = getJobs(ctx, criteria, last);
				ctx.commit();
				if (jobs == null || jobs.isEmpty()) {
					return count;
				}
				for (Object job : jobs) {
					executeJob(ctx, (Document) job);
					ctx.commit();
					last = (Document) job;
					count++;
				}
			}
		} catch (Exception e) {
			ctx.rollback();
			throw e;
		}
	}
}
