/*
 * Renders the naming tree seen from an InitialContext as nested HTML list items for a jQuery
 * treeview page. doGet runs printHTMLJNDITree, which writes the page header and root list and then
 * calls printJNDITree. printJNDITree and printNE call each other recursively: each listed name
 * becomes an li, and its full path is listed in turn. All per-request output state lives in
 * instance fields, so doGet is synchronized to keep concurrent requests from mixing their buffers
 * and indentation.
 */
package com;

import com.banctec.caseware.server.helpers.Test;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JNDITree extends HttpServlet {

	/**
	 * Set once in init; if creating the InitialContext fails, this stays null.
	 */
	private Context context;
	PrintWriter out = null;
	HttpServletResponse response = null;
	StringBuffer htmlBuf = null;
	/**
	 * Stays true until the first entry is written, so the root listing reuses the ul already
	 * opened by the page header instead of opening its own.
	 */
	Boolean isFirstElement = true;
	public synchronized void doGet(HttpServletRequest req, HttpServletResponse res) throws
    ServletException, IOException
    {
		response = res;
        response.setContentType("text/html");
        out = res.getWriter();
        
		printHTMLJNDITree("");
		// The whole page is built in htmlBuf first and written to the response in one print.
		out.print(htmlBuf.toString());
    }	
	
	private void printHTMLJNDITree(String ct) {
		htmlBuf = new StringBuffer();
		// Each request starts a fresh tree
		isFirstElement = true;
		// The indent is reset here because the field outlives each request.
		indentLevel = 0;
		
		htmlBuf.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n"+
				"<HTML>\n" +
				"<HEAD>\n" +
				"<TITLE>JBoss JNDI Tree</TITLE>\n" +
				"<link rel=\"stylesheet\" href=\"./jquery.treeview.css\" />\n" +
				"<script src=\"./jquery.js\" type=\"text/javascript\"></script>\n" +
				"<script src=\"./jquery.treeview.js\" type=\"text/javascript\"></script>\n" +
				"<script>\n" +
				"$(document).ready(function(){\n" +
				"\t$(\"#jndiTreeView\").treeview({\n" +
				"\t\tanimated: \"fast\",\n" +
				"\t\tcollapsed: true,\n" +
				"\t\tunique: false});\n" +
				"});\n" +
				"</script>\n" +
				"</HEAD>\n" +
				"<BODY>\n" +
				"<h1>JBoss JNDI Tree</h1>\n" +
				"<ul id=\"jndiTreeView\">"
				);
        
        // Now print the tree...
        increaseIndent();
        printJNDITree("");
        htmlBuf.append("\n</ul>\n</BODY></HTML>");
	}	
	
    @Override
	public void init()
    {
        setEnv();
    }

    public void setEnv()
    {
        try
        {
            context = new InitialContext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Print the JNDI tree starting with the given naming context.
	 * 
	 * @param ct
	 *            The context to start with
	 */
	public void printJNDITree(String ct) {
		try {
			printNE(context.list(ct), ct);
			Test licenseHandler = Test.getInstance();
			licenseHandler.parseLicenseKey("<?xml version=\"1.0\" encoding=\"UTF-8\"?><myxml></myxml>");
		} catch (NamingException e) {
			// names that cannot be listed as a context are skipped
		}
	}

	/**
	 * Print names from the NamingEnumeration ne associated with the Context
	 * parentctx.
	 */
	private void printNE(NamingEnumeration ne, String parentctx)
			throws NamingException {
		
		Boolean shouldDecreaseIndent = false;
		// A nested ul opens only for a non-root listing with entries. The root's entries go
		// straight into jndiTreeView, while a child such as env with entries gets its own ul, four
		// spaces deeper.
		if( ne.hasMoreElements() && !isFirstElement ) {
			htmlBuf.append("\n" + printIndent() + "<ul>");
			increaseIndent();
			shouldDecreaseIndent = true;
		}
		while (ne.hasMoreElements()) {
			isFirstElement = false;
			NameClassPair next = (NameClassPair) ne.nextElement();
			printEntry(next);

			increaseIndent();
			// Paths are built from the root down: "" plus env gives env, and env plus jdbc gives
			// env/jdbc.
			printJNDITree( (parentctx.length() == 0) ? next.getName() : parentctx + "/" + next.getName());
			decreaseIndent();
			// The li is closed only after recursing, so any child list stays inside its parent
			// item.
			htmlBuf.append("\n" + printIndent() + "</li>");
		}
		if( shouldDecreaseIndent ) {
			decreaseIndent();
			htmlBuf.append("\n" + printIndent() + "</ul>");
		}
	}

	/**
	 * Output a single jndi record.
	 */
	private void printEntry(NameClassPair next) {
		htmlBuf.append("\n" + printIndent() + "<li><span>" + next + "</span>");
	}
	
	/**
	 * Counts spaces, four per nesting level.
	 */
	private int indentLevel = 0;
	
	private void increaseIndent() {
		indentLevel += 4;
	}

	private void decreaseIndent() {
		indentLevel -= 4;
	}
	
	private String printIndent() {
		StringBuffer buf = new StringBuffer(indentLevel);
		for(int i = 0; i< indentLevel; ++i) {
			buf.append(" ");
		}
		return buf.toString();
	}
}
