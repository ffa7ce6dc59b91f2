/*
 * Builds a code base from the bundled internal function sources and, optionally, a user-supplied
 * external folder, and reads each folder's functions.xml into function descriptions. Each
 * importFunctions call makes a fresh PPFunctionsImport whose single result collects the code base,
 * the functions and all messages of that call. Per folder, the files are first mirrored under a
 * shared base path, then functions.xml is parsed and each function's h_path and c_path are checked
 * against the mirrored copies, so mirroring must come first. Exceptions are turned into result
 * messages.
 */
package ct.propertyparser.internal;

import com.google.common.base.Preconditions;

import ct.codebase.CodeBase;
import ct.codebase.CodeBaseFactory;
import ct.nativeaccess.ResourceService;
import ct.nativeaccess.ResourceServiceFactory;
import ct.propertyparser.PPFunction;
import ct.propertyparser.PPFunctionService;
import ct.xml.XmlNode;
import ct.xml.services.XmlTreeService;
import ct.xml.services.XmlTreeServiceFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class PPFunctionServiceImpl implements PPFunctionService {

	/**
	 * Put before ".xml" of each mirrored functions.xml, so the internal and external lists become
	 * functions_internal.xml and functions_external.xml instead of overwriting each other under
	 * the shared base path.
	 */
	protected static final String SUFFIX_EXTERNAL = "_external";
	protected static final String SUFFIX_INTERNAL = "_internal";

	private static final String FUNCTIONS_XML = "functions.xml";
	private static final String INTERNAL_FUNCTIONS_FOLDER = "internal_functions";
	/**
	 * Both internal and external files are mirrored under this one folder, which getCodeBasePath
	 * also reports.
	 */
	protected static final String PP_FUNCTIONS_BASE_PATH_IN_CODE_BASE = "external_functions";

	private CodeBaseFactory codeBaseFactory;
	private ResourceService resourceService;
	private XmlTreeService xml;

	public PPFunctionServiceImpl() {
		this(CodeBaseFactory.getInstance(), ResourceServiceFactory.getInstance(), XmlTreeServiceFactory.getInstance());
	}

	public PPFunctionServiceImpl(CodeBaseFactory codeBaseFactory, ResourceService resourceService, XmlTreeService xml) {
		super();
		this.codeBaseFactory = codeBaseFactory;
		this.resourceService = resourceService;
		this.xml = xml;
	}

	@Override
	public PPFunctionImportResult importFunctions(File extFunctionsFolder) {

		// A new importer per call, so functions and messages never carry over between imports.
		PPFunctionsImport importer = new PPFunctionsImport();
		return importer.importExternalFunctions(extFunctionsFolder);
	}

	/**
	 * temporary/transient import object
	 */
	private class PPFunctionsImport {

		PPFunctionImportResultImpl result = new PPFunctionImportResultImpl();

		/**
		 * import external functions, check for existing file references.
		 *
		 * @param extFolder used to get path to functions.xml.
		 */
		private PPFunctionImportResult importExternalFunctions(File extFolder) {
			try {
				CodeBase functionCodeBase = codeBaseFactory.createCodeBase();
				List<PPFunctionImpl> functions = new ArrayList<>();
				List<PPFunctionImpl> extFunctions = new ArrayList<>();

				try {
					// If the bundled folder cannot be found, the IllegalStateException thrown
					// below reaches the outer catch and becomes an error message with no functions
					// added.
					File internalFunctions = resourceService.getResourceAsFile(PPFunctionServiceImpl.class, INTERNAL_FUNCTIONS_FOLDER);
					mirrorFilesIntoCodeBase(functionCodeBase, internalFunctions, PP_FUNCTIONS_BASE_PATH_IN_CODE_BASE, SUFFIX_INTERNAL);
					functions.addAll(importFunctionsFromXml(internalFunctions, functionCodeBase, PP_FUNCTIONS_BASE_PATH_IN_CODE_BASE));
				} catch (FileNotFoundException e) {
					throw new IllegalStateException("Cannot find internal functions folder.");
				}

				// internal functions imported, now try to import the external functions
				if (extFolder.exists()) {
					// An existing external folder is used only when it holds functions.xml;
					// otherwise only the internal functions remain and an error message says so.
					if (new File(extFolder, FUNCTIONS_XML).exists()) {
						mirrorFilesIntoCodeBase(functionCodeBase, extFolder, PP_FUNCTIONS_BASE_PATH_IN_CODE_BASE, SUFFIX_EXTERNAL);
						extFunctions = importFunctionsFromXml(extFolder, functionCodeBase, PP_FUNCTIONS_BASE_PATH_IN_CODE_BASE);
						functions.addAll(extFunctions);
					} else {
						result.addMessage("The functions overview file " + FUNCTIONS_XML + " is missing from the specified external functions location:\n"
								+ extFolder.toString() + "\nOnly the internal functions are available.\nPlease correct the path and try again.",
								Criticality.error);
					}
				} else if (!extFolder.toString().isBlank()) {
					// Reached only for a non-existing folder with a non-blank path; an empty path,
					// as from new File(""), skips the external part without a message.
					result.addMessage(
							"The specified external functions location does not exist: "
									+ extFolder.toString() + "\nOnly the internal functions are available.\n" + "Please correct this and try again.",
							Criticality.error);
				}

				// Functions reach the result only here, after both folders went through; an
				// exception before this leaves the result with messages only, no code base and no
				// functions.
				result.setCodeBase(functionCodeBase);
				functions.forEach(function -> result.addFunction(function));
				// Info messages are written for external functions only, one per imported entry.
				for (PPFunctionImpl function : extFunctions) {
					result.addMessage("Imported external function " + function.getFunctionName(), Criticality.info);
				}
			} catch (Exception e) {
				// Catches every Exception, including the IllegalStateExceptions for a missing
				// internal folder or a failed file walk, so the caller always gets a result.
				_errorCouldNotImport(e);
			}
			return result;
		}

		private void _errorCouldNotImport(Throwable e) {
			String exMessage = e != null ? e.getMessage() : "no details available";
			result.addMessage("Importing external functions failed: " + exMessage, Criticality.error);
		}

		private void mirrorFilesIntoCodeBase(CodeBase targetCodeBase, File extFolder, String targetBasePathInCodeBase, String suffix) {
			try {
				// Matches C and C++ sources only by all-lower or all-upper case extensions:
				// "external_functions/lib/f.cpp" is a translation unit, "f.Cpp" and "f.h" are not.
				String translationUnitRegex = ".*\\.(c|cc|cpp|C|CC|CPP)$";
				Pattern translationUnitPattern = Pattern.compile(translationUnitRegex);
				Files.walkFileTree(extFolder.toPath(), new FileVisitor<Path>() {

					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
						// compute path in codebase ...
						Path relativePath = extFolder.toPath().relativize(file);
						// Path relative to the source folder, prefixed by the base path, e.g.
						// sub/a.c becomes "external_functions/sub/a.c".
						String relativePathString = targetBasePathInCodeBase + "/" + relativePath.toString();
						// ... and check whether it denotes a c or cpp file
						boolean translationUnit = translationUnitPattern.matcher(relativePathString).matches();
						// Any file named functions.xml, at any depth, gets the suffix, e.g.
						// "external_functions/functions.xml" becomes
						// "external_functions/functions_external.xml".
						if (file.toFile().getName().equals(FUNCTIONS_XML)) {
							// replace *.xml by *<suffix>.xml
							relativePathString = relativePathString.replaceAll("\\.xml$", suffix + ".xml");
						}

						// undo some windowsizm
						relativePathString = relativePathString.replaceAll("\\\\", "/");

						// Backslashes are already turned into '/', so a Windows path sub\a.c is
						// stored as external_functions/sub/a.c.
						targetCodeBase.importCodeBaseFile(file.toFile(), relativePathString, translationUnit);
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
						// An unreadable file only adds a warning and the walk goes on, so one bad
						// file does not stop the mirror.
						result.addMessage("File " + file + " could not be imported: " + exc.getMessage(), Criticality.warning);
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
						return FileVisitResult.CONTINUE;
					}
				});
			} catch (IOException e) {
				// Other I/O failures end the walk; the outer catch in importExternalFunctions
				// reports them.
				throw new IllegalStateException("Cannot copy external functions.", e);
			}
		}

		private List<PPFunctionImpl> importFunctionsFromXml(File extFolder, CodeBase targetCodeBase, String targetBasePathInCodeBase) {
			File xmlFile = new File(extFolder, FUNCTIONS_XML);

			// Reads functions.xml from the source folder, not the mirrored copy, whose name now
			// carries a suffix.
			XmlNode root = xml.load(XmlTreeService.Kind.JDOM, xmlFile);
			List<XmlNode> functionNodes = root.getNodes("function");

			List<PPFunctionImpl> functions = new ArrayList<>();
			for (XmlNode functionNode : functionNodes) {
				PPFunctionImpl func = importExternalFunction(targetCodeBase, targetBasePathInCodeBase, functionNode);
				// A null entry failed and already logged its error; the rest of the file still
				// gets imported.
				if (func != null) {
					functions.add(func);
				}
			}
			return functions;
		}

		/**
		 * @param targetBasePathInCodeBase e.g. PP_FUNCTIONS_BASE_PATH_IN_CODE_BASE
		 */
		protected PPFunctionImpl importExternalFunction(CodeBase targetCodeBase, String targetBasePathInCodeBase, XmlNode functionNode) {
			try {
				// name, code_name, return_type and h_path are required, as are each parameter's
				// name and type; description, c_path, lsb and offset may be absent. A failed check
				// throws, and the catch below records one error and skips only this function.
				String functionName = notEmpty(functionNode.getAttribute("name"));
				String codeName = notEmpty(functionNode.getAttribute("code_name"));
				String description = functionNode.getAttribute("description");
				String returnTypeName = notEmpty(functionNode.getAttribute("return_type"));

				// Checked against the mirrored code base, so this folder must already be mirrored;
				// the stored value stays the relative path as written in the XML.
				String hPath = validFile(targetCodeBase, targetBasePathInCodeBase, functionNode.getAttribute("h_path"));
				String cPath = validOptionalFile(targetCodeBase, targetBasePathInCodeBase, functionNode.getAttribute("c_path"));

				String lsb = functionNode.getAttribute("lsb");
				String offset = functionNode.getAttribute("offset");

				// parameters
				List<PPFunctionParamImpl> parameters = new ArrayList<>();

				List<XmlNode> paramNodes = functionNode.getNodes("parameter");
				for (XmlNode paramNode : paramNodes) {
					String paramName = notEmpty(paramNode.getAttribute("name"));
					String paramType = notEmpty(paramNode.getAttribute("type"));
					String paramDescription = paramNode.getAttribute("description");
					String paramLsb = paramNode.getAttribute("lsb");
					String paramOffset = paramNode.getAttribute("offset");
					parameters.add(new PPFunctionParamImpl(paramName, paramDescription, paramType, paramLsb, paramOffset));
				}

				// The import date is the time this entry was read.
				PPFunctionImpl function = new PPFunctionImpl(functionName, codeName, description, returnTypeName, parameters,
						hPath, cPath, lsb, offset, new Date());
				return function;
			} catch (Exception e) {
				result.addMessage("Importing external function failed: " + e.getMessage(), Criticality.error);
			}
			return null;
		}

		private String validOptionalFile(CodeBase targetCodeBase, String targetBasePathInCodeBase, String relPath) {
			// An absent or empty c_path means no C source and yields null.
			if (relPath == null || relPath.isEmpty()) {
				return null;
			}
			return validFile(targetCodeBase, targetBasePathInCodeBase, relPath);
		}

		private String validFile(CodeBase targetCodeBase, String targetBasePathInCodeBase, String relPath) {
			File f = getFileInCodeBase(targetCodeBase, targetBasePathInCodeBase, relPath);
			// The path must exist as a regular file; checkState throws IllegalStateException
			// naming the absolute path, which importExternalFunction records.
			Preconditions.checkState(f.exists(), "Referenced file " + f.getAbsolutePath() + " does not exist in imported code base.");
			Preconditions.checkState(!f.isDirectory(), "Referenced file " + f.getAbsolutePath() + " is a directory, but must not be one.");
			return relPath;
		}

		/**
		 * @param relPath a path relative to a to be imported functions folder.
		 */
		protected File getFileInCodeBase(CodeBase targetCodeBase, String targetBasePathInCodeBase, String relPath) {
			File codeBaseDirectory = targetCodeBase.getDirectory();
			// Both slash kinds become the platform separator, e.g. "inc\f.h" on a '/' system
			// resolves to the code base folder plus external_functions/inc/f.h.
			String osSpecificPath = relPath.replace('\\', '/').replace('/', File.separatorChar);
			File f = new File(codeBaseDirectory, targetBasePathInCodeBase + File.separatorChar + osSpecificPath);
			return f;
		}

		private String notEmpty(String attribute) {
			// Rejects null and "" with IllegalStateException; whitespace-only values pass.
			Preconditions.checkState(attribute != null, "attribute may not be null.");
			Preconditions.checkState(!attribute.isEmpty(), "attribute may not be empty.");
			return attribute;
		}
	}

	private class PPFunctionImportResultImpl implements PPFunctionImportResult {
		private CodeBase codeBase;
		private List<PPFunction> functions = new ArrayList<>();
		private List<Message> messages = new ArrayList<>();

		private void setCodeBase(CodeBase codeBase) {
			this.codeBase = codeBase;
		}

		@Override
		public CodeBase codeBase() {
			return codeBase;
		}

		@Override
		public String getCodeBasePath() {
			return PPFunctionServiceImpl.PP_FUNCTIONS_BASE_PATH_IN_CODE_BASE;
		}

		private void addFunction(PPFunction function) {
			functions.add(function);
		}

		@Override
		public List<PPFunction> functions() {
			return functions;
		}

		private void addMessage(String message, Criticality criticality) {
			messages.add(new MessageImpl(message, criticality));
		}

		@Override
		public List<Message> importMessages() {
			return messages;
		}
	}

	private class MessageImpl implements Message {

		private String message;
		private Criticality criticality;

		private MessageImpl(String message, Criticality criticality) {
			super();
			this.message = message;
			this.criticality = criticality;
		}

		@Override
		public String message() {
			return message;
		}

		@Override
		public Criticality criticality() {
			return criticality;
		}

	}

}
