// Runs in Maven's initialize phase (gmavenplus): puts each AAR's classes on the class path,
// runs Debian's aapt over the app's and the AARs' resources (R.java and target/resources.ap_)
// and writes Robolectric's test_config.properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'aar'
handler.language = 'java'

def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def out = new File(aarRoot, "${a.artifactId}-${a.version}")
    def jar = new File(out, 'classes-all.jar')
    if (!jar.exists()) {
        out.deleteDir()
        out.mkdirs()
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.directory) return
            def f = new File(out, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { o -> o << zip.getInputStream(e) }
        }
        zip.close()
        // classes.jar with libs/*.jar merged into one jar
        def seen = [] as Set
        new ZipOutputStream(new FileOutputStream(jar)).withCloseable { zo ->
            def parts = [new File(out, 'classes.jar')] + (new File(out, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
            parts.findAll { it.exists() }.each { p ->
                def z = new ZipFile(p)
                z.entries().each { e ->
                    if (e.directory || !seen.add(e.name)) return
                    zo.putNextEntry(new ZipEntry(e.name))
                    zo << z.getInputStream(e)
                    zo.closeEntry()
                }
                z.close()
            }
        }
        // Debian's aapt does not know the <id name=".."/> shorthand
        def resDir = new File(out, 'res')
        if (resDir.isDirectory()) resDir.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def t = f.text
                def n = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                if (n != t) f.text = n
            }
        }
    }
    a.file = jar
    a.artifactHandler = handler
    def res = new File(out, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def manifest = new File(out, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def m = manifest.text =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
}

def appPackage = 'com.ggdfwl.imezmsrf'
packages.remove(appPackage)
def rDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def resInputs = [new File(base, 'src/main/res')] + resDirs
def stamp = new File(target, 'aapt.stamp')
def stampInputs = resInputs + ['src/main/assets', 'src/main/jniLibs'].collect { new File(base, it) }.findAll { it.isDirectory() }
def newest = ([manifest] + stampInputs.collectMany { d -> def l = []; d.eachFileRecurse { l << it }; l }).collect { it.lastModified() }.max()
if (!stamp.exists() || stamp.lastModified() < newest || !apk.exists()) {
    rDir.deleteDir()
    rDir.mkdirs()
    def framework = new File(target, 'framework-res.jar').path
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', framework, '-J', rDir.path, '-F', apk.path,
               '--custom-package', appPackage, '--extra-packages', packages.join(':')]
    def assets = new File(base, 'src/main/assets')
    if (assets.isDirectory()) cmd += ['-A', assets.path]
    resInputs.each { cmd += ['-S', it.path] }
    def p = cmd.execute()
    def err = new StringBuffer()
    p.consumeProcessErrorStream(err)
    p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
    // Native libraries (src/main/jniLibs/<abi>/) go into the apk as lib/<abi>/, as on Android
    def jniLibs = new File(base, 'src/main/jniLibs')
    if (jniLibs.isDirectory()) {
        def libRoot = new File(target, 'apk-lib')
        libRoot.deleteDir()
        def names = []
        jniLibs.eachFileRecurse { f ->
            if (!f.isFile()) return
            def name = 'lib/' + jniLibs.toPath().relativize(f.toPath()).toString()
            def out = new File(libRoot, name)
            out.parentFile.mkdirs()
            out.bytes = f.bytes
            names << name
        }
        def add = (['aapt', 'add', apk.absolutePath] + names).execute(null, libRoot)
        add.consumeProcessOutput()
        if (add.waitFor() != 0) throw new RuntimeException("aapt add failed")
    }
    stamp.text = new Date().toString()
}
project.addCompileSourceRoot(rDir.path)
def stubs = new File(base, 'stubs/sdk')
if (stubs.isDirectory()) project.addCompileSourceRoot(stubs.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${appPackage}\n"
