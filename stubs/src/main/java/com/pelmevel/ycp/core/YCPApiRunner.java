package com.pelmevel.ycp.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.w3c.dom.Document;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Stand-in for the platform's part in calling the module: the runner.
 *
 * <pre>java -cp "target/classes:target/lib/*" com.pelmevel.ycp.core.YCPApiRunner TARGET INPUT.xml</pre>
 *
 * TARGET is an API name of YCMApiImpl, Class.method for a service taking (YFSEnvironment,
 * Document) or (YFSContext, YFCDocument), or agent:Class for an agent. The runner opens the
 * database of the settings (creating the schema when it is empty), starts the module's initializer,
 * opens a context for -Duser= (admin by default), calls the target, commits (so the pre-commit
 * listeners run) and prints the output XML. On an error it prints the code and attributes, rolls
 * back and exits 1.
 */
public class YCPApiRunner {

	static final String API_CLASS = "com.pelmevel.ycm.api.YCMApiImpl";
	static final String INITIALIZER_CLASS = "com.pelmevel.ycm.core.initializer.YCMExtensionPointInitializer";

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: YCPApiRunner TARGET INPUT.xml");
			System.exit(2);
		}
		String input = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		YCPContext ctx = new YCPContext(System.getProperty("user", "admin"), "YCPApiRunner");
		try {
			start(ctx);
			String out = run(ctx, args[0], YFCDocument.getDocumentFor(input));
			ctx.commit();
			if (out != null) {
				System.out.println(out);
			}
		} catch (Throwable t) {
			printError(t);
			ctx.rollback();
			ctx.close();
			System.exit(1);
		}
		ctx.close();
	}

	/** The platform's start-up: the module initializer, then the cache-initialized extension point. */
	public static void start(YFSContext ctx) throws ReflectiveOperationException {
		((YFCModuleInitializer) Class.forName(INITIALIZER_CLASS).getDeclaredConstructor().newInstance()).initialize();
		YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, "POST_EHCACHE_INIT", null);
	}

	/** Calls the target with the input and returns the output XML, or null for no output. */
	public static String run(YCPContext ctx, String target, YFCDocument in) throws Exception {
		try {
			if (target.startsWith("agent:")) {
				runAgent(ctx, target.substring("agent:".length()), in);
				return null;
			}
			int dot = target.lastIndexOf('.');
			String cls = dot < 0 ? API_CLASS : target.substring(0, dot);
			String name = dot < 0 ? target : target.substring(dot + 1);
			YFCLogRegistry.setCurrentApi(name);
			Class<?> c = Class.forName(cls);
			for (Method m : c.getMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != 2) {
					continue;
				}
				Class<?>[] p = m.getParameterTypes();
				Object target2 = Modifier.isStatic(m.getModifiers()) ? null : c.getDeclaredConstructor().newInstance();
				Object out;
				if (p[0] == YFSEnvironment.class && p[1] == Document.class) {
					out = m.invoke(target2, ctx, in.getDocument());
				} else if (p[0].isAssignableFrom(YCPContext.class) && p[1] == YFCDocument.class) {
					out = m.invoke(target2, ctx, in);
				} else {
					continue;
				}
				if (out instanceof Document) {
					return YFCDocument.getDocumentFor((Document) out).getString();
				}
				return out == null ? null : ((YFCDocument) out).getString();
			}
			throw new YFCException("YCP_RUNNER_0001", "No method " + target + "(YFSEnvironment, Document) or (YFSContext, YFCDocument)");
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** As the agent server runs it (YCPAbstractAgent.run). */
	static void runAgent(YCPContext ctx, String cls, YFCDocument criteria) throws Exception {
		YCPAbstractAgent agent = (YCPAbstractAgent) Class.forName(cls).getDeclaredConstructor().newInstance();
		YFCLogRegistry.setCurrentApi(cls.substring(cls.lastIndexOf('.') + 1));
		agent.run(ctx, criteria.getDocument());
	}

	static void printError(Throwable t) {
		while (t instanceof InvocationTargetException && t.getCause() != null) {
			t = t.getCause();
		}
		if (t instanceof YFCException) {
			YFCException e = (YFCException) t;
			StringBuilder sb = new StringBuilder("Error ").append(e.getErrorCode());
			if (e.getErrorDescription() != null) {
				sb.append(": ").append(e.getErrorDescription());
			}
			for (Map.Entry<String, String> a : e.getAttributes().entrySet()) {
				sb.append("\n  ").append(a.getKey()).append(" = ").append(a.getValue());
			}
			System.err.println(sb);
		} else {
			System.err.println("Error " + t);
		}
		if (Boolean.getBoolean("trace")) {
			t.printStackTrace();
		}
	}
}
