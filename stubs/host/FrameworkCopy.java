/*
 * Build step: copies android-all (args[0]) to args[1] and adds the device framework's calls,
 * the abstract methods of the compiled stub interface (args[2]), to the copy's IPackageManager,
 * so that Robolectric, pointed at the copy, finds them at run time.
 */
package host;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class FrameworkCopy
{
	public static void main(String[] args) throws Exception
	{
		Path copy = Paths.get(args[1]);
		Files.createDirectories(copy.getParent());
		Files.copy(Paths.get(args[0]), copy, StandardCopyOption.REPLACE_EXISTING);
		try (FileSystem jar = FileSystems.newFileSystem(copy, (ClassLoader) null))
		{
			Path entry = jar.getPath("android/content/pm/IPackageManager.class");
			ClassReader framework = new ClassReader(Files.readAllBytes(entry));
			ClassWriter writer = new ClassWriter(framework, 0);
			framework.accept(writer, 0);
			new ClassReader(Files.readAllBytes(Paths.get(args[2]))).accept(new ClassVisitor(Opcodes.ASM9)
			{
				@Override
				public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions)
				{
					writer.visitMethod(access, name, descriptor, signature, exceptions).visitEnd();
					return null;
				}
			}, 0);
			Files.write(entry, writer.toByteArray());
		}
	}
}
