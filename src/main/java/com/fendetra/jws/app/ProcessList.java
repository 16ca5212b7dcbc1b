/*
 * Finds a running java.exe process in the verbose Windows task list and ends it with tskill. Both
 * entry points run the same steps. They keep the trimmed rows that begin with java.exe, collapse
 * spaces into '#' separators, and take the second token as the process ID. Each stage is echoed to
 * standard output, and an I/O failure ends the JVM instead of returning.
 */
package com.fendetra.jws.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ProcessList
{

    /**
     * Launches tskill at most once per call and does not wait for it or read its output, so the
     * method can return before the kill finishes.
     */
    public void KillToJavaPID()
    {
        try
        {

            String output = null;
            Process p_start = null;
            // The second-token rule below assumes that each row starts with the image name,
            // followed by the PID.
            p_start = Runtime.getRuntime().exec("tasklist -v");
            BufferedReader stdout = new BufferedReader(new InputStreamReader(p_start.getInputStream()));
            StringBuffer sb = null;

            try
            {

                // Any starting value other than '#' works here; it only has to make the first
                // space emit a separator.
                char disData = 'j';
                int len = 0, stCount = 0;
                String pid = null;
                String str = null;

                StringTokenizer st;
                sb = new StringBuffer();

                while ((output = stdout.readLine()) != null)
                {
                    // Debug echo only. The two booleans are a case-sensitive java.exe check and a
                    // check for a trimmed Tomcat ending, and neither affects the filter below.
                    System.out.println(output.toLowerCase() + " " + output.startsWith("java.exe") + " " + output.trim().endsWith("Tomcat"));
                    // The match ignores case. Matching rows are appended with no separator, so
                    // with several matches the second token still comes from the first matching
                    // row.
                    if (output.toLowerCase().startsWith("java.exe"))
                    {
                        sb.append(output.trim());
                    }
                }
                p_start.destroy();
                System.out.println(" ########################## ");
                System.out.println(sb.toString());
                System.out.println(" ########################## ");

                str = sb.toString();
                len = sb.toString().length();
                disData = 'j';
                sb = new StringBuffer();

                // 연속된 공백을 하나의 '#' 구분자로 바꾼다.
                for (int i = 0; i < len; i++)
                {
                    // Example: "java.exe   1234 Console" becomes "java.exe#1234#Console", because
                    // a run of spaces of any length gives one '#'. Only the space character is
                    // collapsed; tabs stay in place.
                    if (str.charAt(i) == ' ')
                    {
                        if (disData != '#')
                        {
                            sb.append("#");
                        }
                        disData = '#';
                    }
                    else
                    {
                        sb.append(str.charAt(i));
                        disData = str.charAt(i);
                    }
                }
                String processID = null;
                System.out.println(sb.toString());

                stCount = 0;
                pid = null;

                // 두 번째 토큰이 PID 이다.
                st = new StringTokenizer(sb.toString(), "#");
                // Stops after the second token. With one token, pid keeps that token; with empty
                // text, pid stays null and the command becomes "tskill null".
                while (st.hasMoreElements())
                {
                    pid = st.nextToken();
                    stCount++;
                    if (stCount > 1)
                    {
                        break;
                    }
                }
                processID = pid;
                System.out.println(processID);

                p_start = Runtime.getRuntime().exec("tskill " + pid);

                return;

            }
            catch (IOException e)
            {
                // A failed read or a failed tskill launch ends the JVM with status 0, so callers
                // see a normal exit.
                System.exit(0);
            }

        }
        catch (IOException e1)
        {
            // Reached only when the first tasklist launch fails; the JVM then exits with status 1.
            System.err.println(e1);
            System.exit(1);
        }

    }

    /**
     * Repeats the KillToJavaPID steps inline, with the same exit codes, without creating an
     * instance.
     */
    public static void main(String args[])
    {
        try
        {

            String output = null;
            Process p_start = null;
            p_start = Runtime.getRuntime().exec("tasklist -v");
            BufferedReader stdout = new BufferedReader(new InputStreamReader(p_start.getInputStream()));
            StringBuffer sb = null;

            try
            {

                char disData = 'j';
                int len = 0, stCount = 0;
                String pid = null;
                String str = null;

                StringTokenizer st;
                sb = new StringBuffer();

                while ((output = stdout.readLine()) != null)
                {
                    System.out.println(output.toLowerCase() + " " + output.startsWith("java.exe") + " " + output.trim().endsWith("Tomcat"));
                    if (output.toLowerCase().startsWith("java.exe"))
                    {
                        sb.append(output.trim());
                    }
                }
                p_start.destroy();
                System.out.println(" ########################## ");
                System.out.println(sb.toString());
                System.out.println(" ########################## ");

                str = sb.toString();
                len = sb.toString().length();
                disData = 'j';
                sb = new StringBuffer();

                // 연속된 공백을 하나의 '#' 구분자로 바꾼다.
                for (int i = 0; i < len; i++)
                {
                    if (str.charAt(i) == ' ')
                    {
                        if (disData != '#')
                        {
                            sb.append("#");
                        }
                        disData = '#';
                    }
                    else
                    {
                        sb.append(str.charAt(i));
                        disData = str.charAt(i);
                    }
                }
                String processID = null;
                System.out.println(sb.toString());

                stCount = 0;
                pid = null;

                // 두 번째 토큰이 PID 이다.
                st = new StringTokenizer(sb.toString(), "#");
                while (st.hasMoreElements())
                {
                    pid = st.nextToken();
                    stCount++;
                    if (stCount > 1)
                    {
                        break;
                    }
                }
                processID = pid;
                System.out.println(processID);

                p_start = Runtime.getRuntime().exec("tskill " + pid);

                return;

            }
            catch (IOException e)
            {
                System.exit(0);
            }

        }
        catch (IOException e1)
        {
            System.err.println(e1);
            System.exit(1);
        }
    }
}
