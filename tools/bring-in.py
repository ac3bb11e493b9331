#!/usr/bin/env python3
"""Finds the mod's files that compile against the stand-in (the largest set that compiles together:
files with errors are dropped, round after round, until the rest compiles) and writes them as the
<includes> of mod/pom.xml, between the BRING-IN markers. Run from the project root."""
import glob, os, re, subprocess, sys, tempfile

java = sorted(glob.glob('/usr/lib/jvm/temurin-25-jdk-*'))[0] + '/bin/javac'
tmp = tempfile.mkdtemp()
subprocess.run(['mvn', '-B', '-q', '-f', 'stubs/pom.xml', 'dependency:build-classpath',
                f'-Dmdep.outputFile={tmp}/cp'], check=True, stdout=subprocess.DEVNULL)
cp = open(f'{tmp}/cp').read().strip()
stubs = glob.glob('stubs/src/main/java/**/*.java', recursive=True)
r = subprocess.run([java, '--release', '21', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-cp', cp,
                    '-d', f'{tmp}/stubs', *stubs], capture_output=True, text=True)
if r.returncode:
    sys.exit('the stand-in does not compile on its own:\n' + r.stdout[-3000:] + r.stderr[-3000:])
files = sorted(f for f in glob.glob('src/main/java/**/*.java', recursive=True)
               if not re.search(r'ModRegistry\.\d+\.java$', f))
while files:
    r = subprocess.run([java, '--release', '21', '-proc:none', '-nowarn', '-encoding', 'UTF-8',
                        '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW', '-implicit:none',
                        '-sourcepath', f'{tmp}/none', '-cp', f'{tmp}/stubs:{cp}', '-d', f'{tmp}/out',
                        *files], capture_output=True, text=True)
    bad = set(re.findall(r'^(src/main/java/\S+\.java):\d+: error:', r.stdout + r.stderr, re.M))
    if r.returncode == 0:
        break
    if not bad:
        sys.exit('javac failed without a file to blame:\n' + (r.stdout + r.stderr)[-3000:])
    files = [f for f in files if f not in bad]
    print(f'dropped {len(bad)}, {len(files)} left', flush=True)
    if os.environ.get('BRING_IN_LOG'):
        open(os.environ['BRING_IN_LOG'], 'a').write(''.join(sorted(b + '\n' for b in bad)) + '--\n')
pom = open('mod/pom.xml').read()
inc = ''.join(f'            <include>{f[len("src/main/java/"):]}</include>\n' for f in files) or \
      '            <include>none-yet/**</include>\n'
pom = re.sub(r'(<!-- BRING-IN -->\n).*?(\s*<!-- /BRING-IN -->)', lambda m: m.group(1) + inc.rstrip('\n') + m.group(2),
             pom, flags=re.S)
open('mod/pom.xml', 'w').write(pom)
print(f'{len(files)} files in the build')
