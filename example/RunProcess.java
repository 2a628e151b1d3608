/*
 * Does jBPM's part for the example: deploys a process archive, starts an instance with the
 * name=value arguments as String variables, signals it until it has ended, and prints its variables.
 * Usage: java -cp CLASSPATH example/RunProcess.java ARCHIVE.par [name=value ...]
 */
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;

public class RunProcess
{
	public static void main(String[] args) throws Exception
	{
		ProcessDefinition definition = ProcessDefinition.parseParZipInputStream(new ZipInputStream(new FileInputStream(args[0])));
		ProcessInstance instance = new ProcessInstance(definition);
		for (int i = 1; i < args.length; i++)
		{
			String[] pair = args[i].split("=", 2);
			instance.getContextInstance().setVariable(pair[0], pair[1]);
		}
		while (!instance.hasEnded())
		{
			instance.signal();
		}
		System.out.println(instance.getContextInstance().getVariables());
	}
}
