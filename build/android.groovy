// The Android part of the build, run by gmavenplus before compiling:
// 1. puts each AAR's classes.jar on the class path (Maven puts no AAR there);
// 2. compiles src/main/res with the libraries' res folders by Debian's aapt (v1) into the app's R,
//    each library package's R and the resources apk that Robolectric reads (test_config.properties);
// 3. stages src/main/java and stubs/app, less the files named in build/left-out.txt, as the source root.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def out = new File(project.build.directory)
def appPackage = 'at.fenvaria.eventbert'
def prop = { String name -> session.userProperties[name] ?: project.properties[name] }
def frameworkRes = prop('android.framework.res')
out.mkdirs()

// 1. AARs
def aarHandler = new DefaultArtifactHandler('aar')
aarHandler.addedToClasspath = true
aarHandler.language = 'java'
def libs = []   // [pkg, unpacked dir]
project.artifacts.findAll { it.type == 'aar' }.each { art ->
    def dir = new File(out, "aars/${art.groupId}-${art.artifactId}-${art.version}")
    if (!new File(dir, 'done').exists()) {
        def zip = new ZipFile(art.file)
        zip.entries().each { e ->
            if (e.directory) return
            if (!(e.name == 'classes.jar' || e.name == 'R.txt' || e.name == 'AndroidManifest.xml' || e.name.startsWith('res/'))) return
            def f = new File(dir, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { it << zip.getInputStream(e) }
        }
        zip.close()
        def jar = new File(dir, 'classes.jar')
        if (!jar.exists()) new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close()
        new File(dir, 'done').text = ''
    }
    art.file = new File(dir, 'classes.jar')
    art.artifactHandler = aarHandler
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    libs << [pkg, dir]
}

// 2. resources
def framework = [:].withDefault { [] as Set }
def fwCache = new File(out, 'framework-names.txt')
if (!fwCache.exists()) {
    def proc = ['aapt', 'dump', 'resources', frameworkRes].execute()
    def dump = new StringBuilder(), err = new StringBuilder()
    proc.waitForProcessOutput(dump, err)
    if (proc.exitValue() != 0) throw new IllegalStateException("aapt dump resources ${frameworkRes} failed: ${err}")
    fwCache.text = (dump =~ /android:(\w+)\/([\w.]+):/).collect { it[1] + '/' + it[2] }.unique().join('\n')
}
fwCache.eachLine { def (t, n) = it.split('/', 2); framework[t] << n }
def knownRef = { String type, String name -> framework[type == 'attr' || type == null ? 'attr' : type].contains(name) }
def refsOk = { String s ->
    def ok = true
    (s =~ /[@?]\*?android:(?:(\w+)\/)?([\w.]+)/).each { m ->
        def t = m[0].startsWith('?') && m[1] == null ? 'attr' : m[1]
        if (!knownRef(t, m[2])) ok = false
    }
    (s =~ /android:([\w]+)=/).each { m -> if (!knownRef('attr', m[1])) ok = false }
    ok
}
def macros = [:]
libs.each { lib ->
    def values = new File(lib[1], 'res/values')
    if (values.exists()) values.eachFile { f ->
        (f.text =~ /(?s)<macro name="([^"]+)">(.*?)<\/macro>/).each { macros[it[1]] = it[2].trim() }
    }
}
def plainAttrs = [] as Set
def rewrite = { File from, File to ->
    from.eachDir { d ->
        def v = (d.name =~ /-v(\d+)/)
        if (v.find() && v.group(1).toInteger() > 29) return
        def isValues = d.name.startsWith('values')
        d.eachFile { f ->
            def text = f.text
            if (f.name.endsWith('.xml')) {
                text = text.replaceAll(/@macro\/([\w.]+)/) { all, n -> macros[n] ?: all }
                if (isValues) {
                    text = text.replaceAll(/(?s)<macro name="[^"]+">.*?<\/macro>/, '')
                    text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" name="$1">$2</item>')
                    text = text.replaceAll(/<attr\s+format="[^"]*"\s+name="android:/, '<attr name="android:').replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                    text = text.replaceAll(/<attr name="android:(\w+)"\s*(\/>|>)/) { all, n, end ->
                        if (knownRef('attr', n)) return all
                        plainAttrs << n
                        "<attr name=\"android_${n}\"${end}"
                    }
                    text = text.replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> knownRef('attr', n) && refsOk(all.replaceFirst(/name="android:\w+"/, '')) ? all : '' }
                    text = text.readLines().findAll { !(it =~ /[@?]\*?android:/) || refsOk(it) || it.contains('<style') }.join('\n')
                } else {
                    text = text.replaceAll(/="@id\//, '="@+id/')
                    text = text.replaceAll(/\s+android:(\w+)="([^"]*)"/) { all, n, val -> knownRef('attr', n) && refsOk(val) ? all : '' }
                    text = text.replaceAll(/\s+[\w]+:\w+="([@?]\*?android:[^"]*)"/) { all, val -> refsOk(val) ? all : '' }
                }
            }
            def t = new File(to, d.name + '/' + f.name)
            t.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) t.text = text else t.bytes = f.bytes
        }
    }
}
def resDirs = []
libs.eachWithIndex { lib, i ->
    def res = new File(lib[1], 'res')
    if (!res.exists()) return
    def to = new File(out, "libres/${i}-${lib[1].name}")
    def done = new File(to.path + '.done')
    if (!done.exists()) {
        to.deleteDir()
        def before = plainAttrs.clone()
        rewrite(res, to)
        done.text = (plainAttrs - before).join('\n')
    } else plainAttrs.addAll(done.readLines().findAll { it })
    resDirs << to
}
def extra = new File(out, 'libres/plain-attrs/values')
extra.mkdirs()
new File(extra, 'attrs.xml').text = '<resources>\n' + plainAttrs.collect { "  <attr name=\"android_${it}\"/>" }.join('\n') + '\n</resources>\n'
resDirs << extra.parentFile

def gen = new File(out, 'generated-sources/r')
def symbols = new File(out, 'symbols')
[gen, symbols].each { it.deleteDir(); it.mkdirs() }
def apk = new File(out, 'resources.ap_')
def manifestFile = new File(prop('app.manifest'))
def appRes = new File(prop('app.res'))
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors', '--no-crunch',
           '--min-sdk-version', '24', '--target-sdk-version', '34', '-M', manifestFile.path, '-I', frameworkRes,
           '-J', gen.path, '--output-text-symbols', symbols.path, '-F', apk.path]
if (appRes.exists()) cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', new File(base, 'src/main/assets').path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

def values = [:]
new File(symbols, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m.find()) values[m.group(2) + '/' + m.group(3)] = m.group(4)
}
def byPackage = [:].withDefault { [:].withDefault { [] as LinkedHashSet } }
libs.each { lib ->
    def rtxt = new File(lib[1], 'R.txt')
    if (lib[0] == null || lib[0] == appPackage || lib[0] == 'coil.base' || !rtxt.exists()) return
    rtxt.eachLine { line ->
        def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
        if (m.find()) byPackage[lib[0]][m.group(2)] << [m.group(1), m.group(3)]
    }
}
byPackage.each { pkg, types ->
    def src = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    types.each { type, fields ->
        src << "  public static final class ${type} {\n"
        fields.each { f ->
            def v = values[type + '/' + f[1]] ?: (f[0] == 'int' ? '0' : '{}')
            src << "    public static ${f[0]} ${f[1]} = ${f[0] == 'int' ? v : 'new int[] ' + v};\n"
        }
        src << "  }\n"
    }
    src << "}\n"
    def file = new File(gen, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.text = src.toString()
}
project.addCompileSourceRoot(gen.path)

def testClasses = new File(project.build.testOutputDirectory, 'com/android/tools')
testClasses.mkdirs()
new File(testClasses, 'test_config.properties').text =
    "android_merged_manifest=${manifestFile.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${appPackage}\n"

// 3. sources
def leftOut = new File(prop('left.out')).readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
def staged = new File(project.build.sourceDirectory)
staged.deleteDir()
['src/main/java', 'stubs/app'].each { root ->
    def rootDir = new File(base, root)
    if (!rootDir.exists()) return
    rootDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = base.toPath().relativize(f.toPath()).toString()
        if (leftOut.contains(rel)) return
        def t = new File(staged, rootDir.toPath().relativize(f.toPath()).toString())
        t.parentFile.mkdirs()
        t.bytes = f.bytes
    }
}
if (new File(base, 'stubs/server').exists()) project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)
